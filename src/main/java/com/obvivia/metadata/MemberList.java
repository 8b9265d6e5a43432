package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy listing the identifiers of an ENUMERATED type, the
 * named numbers of an INTEGER type or the named bits of a BIT STRING type, each with its value.
 * <p>
 * For an ENUMERATED type the position of a member is its enumeration index (X.691): the root
 * items come first in ascending order of value, then the extension items in the order they are
 * defined. { beta(2), alpha(1), ..., gamma } is listed as alpha(1), beta(2), gamma(3), with 1
 * extension counted in the {@linkplain EnumeratedInfo}.
 */
public class MemberList {

    protected MemberListElement[] mMembers;

    /**
     * Creates a new instance.
     *
     * @param members the members in index order. May be <code>null</code>, which counts as
     *                empty.
     */
    public MemberList(MemberListElement[] members) {
        mMembers = members;
    }

    public int count() {
        return (mMembers == null) ? 0 : mMembers.length;
    }

    /**
     * Returns the member at the specified position.
     *
     * @param index position of the member, from 0 to count() - 1.
     * @return the member.
     */
    public MemberListElement getMember(int index) {
        return mMembers[index];
    }

    /**
     * Returns the value of the member at the specified position.
     *
     * @param index position of the member, from 0 to count() - 1.
     * @return the value of the member.
     */
    public long getValue(int index) {
        return mMembers[index].getValue();
    }

    /**
     * Returns the position of the first member with the specified value.
     *
     * @param value the value to look for (the bit number for a named bit).
     * @return the position of the member, or -1 if no member has that value.
     */
    public int getIndex(long value) {
        for (int i = 0; i < count(); i++) {
            if (mMembers[i].getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the identifier of the first member with the specified value.
     *
     * @param value the value to look for (the bit number for a named bit).
     * @return the identifier, or <code>null</code> if no member has that value.
     */
    public String getMemberName(long value) {
        int index = getIndex(value);
        return (index < 0) ? null : mMembers[index].getName();
    }

    /**
     * Returns the value of the member with the specified identifier (case-sensitive).
     *
     * @param name the identifier to look for.
     * @return the value, or <code>null</code> if no member has that identifier.
     */
    public Long getMemberValue(String name) {
        for (int i = 0; i < count(); i++) {
            if (mMembers[i].getName().equals(name)) {
                return Long.valueOf(mMembers[i].getValue());
            }
        }
        return null;
    }
}
