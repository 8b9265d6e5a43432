/*
 * Selects a constraint-checking primitive for each kind of data value and a predicate for each
 * kind of constraint, both by double dispatch, and holds the state those objects share during one
 * check. isValid is the entry point: it dispatches on the data's runtime type, and the chosen
 * primitive recurses through primitive() for each component or alternative. The scope stack, the
 * current field reference and the wrong-relation flag are read and replaced by the collection
 * primitive as it walks fields and by relation predicates. Compiled pattern matchers are cached
 * per checker instance.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractDataVisitor;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.GeneralString;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.GraphicString;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.InstanceOf;
import com.obvivia.asn1.Null;
import com.obvivia.asn1.NumericString;
import com.obvivia.asn1.ObjectDescriptor;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.asn1.ObjectIdentifierIri;
import com.obvivia.asn1.OctetString;
import com.obvivia.asn1.OpenType;
import com.obvivia.asn1.PrintableString;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifierIri;
import com.obvivia.asn1.Sequence;
import com.obvivia.asn1.SequenceOf;
import com.obvivia.asn1.Set;
import com.obvivia.asn1.SetOf;
import com.obvivia.asn1.TeletexString;
import com.obvivia.asn1.UTCTime;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.asn1.VideotexString;
import com.obvivia.asn1.VisibleString;
import com.obvivia.coders.Coder;
import com.obvivia.metadata.AllExcept;
import com.obvivia.metadata.ComponentRelationConstraint;
import com.obvivia.metadata.CompoundConstraint;
import com.obvivia.metadata.ConstrainedByConstraint;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ConstraintsRef;
import com.obvivia.metadata.ContainedConstraint;
import com.obvivia.metadata.DurationRangeConstraint;
import com.obvivia.metadata.Except;
import com.obvivia.metadata.ExtensibleConstraint;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.InnerTypeConstraint;
import com.obvivia.metadata.Intersection;
import com.obvivia.metadata.Intersections;
import com.obvivia.metadata.MultipleTypeConstraint;
import com.obvivia.metadata.PatternConstraint;
import com.obvivia.metadata.PermittedAlphabetConstraint;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.RecurrenceRangeConstraint;
import com.obvivia.metadata.SingleTypeConstraint;
import com.obvivia.metadata.SingleValueConstraint;
import com.obvivia.metadata.SizeConstraint;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.TimePointRangeConstraint;
import com.obvivia.metadata.TypeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.UnimplementedConstraint;
import com.obvivia.metadata.Union;
import com.obvivia.metadata.Unions;
import com.obvivia.metadata.ValueRangeConstraint;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Visitor that picks a constraint-checking primitive for each data type and a predicate for each
 * constraint kind. It also holds the per-check state that component relation predicates share.
 */
public class ConstraintChecker extends AbstractDataVisitor
{
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	Coder mCoder = null;

	// OpenTypeComponentRelation constraint frame mechanism
	protected Vector mCurrentScope = null;
	/**
	 * The component currently being checked. Relation predicates record its value in the current
	 * scope frame under this key.
	 */
	protected FieldInfo mFieldInfoRef = null;
	/**
	 * Set when a relation refers to a component found in no scope frame.
	 */
	protected boolean mIsWrongRelation = false;
	
	/**
	 * Compiled matchers keyed by pattern constraint. Created on first use, so each pattern is
	 * compiled once per checker.
	 */
	protected java.util.Hashtable mRegisteredRematchers;
	/**
	 * Defaults to false and is read and written only through setIsExcept and getIsExcept.
	 */
	protected boolean mIsExcept = false; 
	

	/**
	 * The coder is stored so that primitives and predicates can reach it through getCoder.
	 */
	public ConstraintChecker(Coder coder)
	{
		mCoder = coder;
	}

	
	/**
	 * getCoder returns null for a checker built this way.
	 */
	public ConstraintChecker()
	{
	}


	/**
	 * Package-private, so only classes in this package can reach the coder.
	 */
	Coder getCoder()
	{
		return mCoder;
	}

	
	/**
	 * Checks against the type information carried by the data itself.
	 */
	public boolean isValid(AbstractData data)
		throws ConstraintCheckerException
	{
		// Any failure, including a null data argument or a missing type, is reported as a
		// ConstraintCheckerException.
		try 
		{
			// The data's own type metadata is used, so a value is checked against the type it was
			// created for.
			return isValid(data, data.getTypeInfo());
		}
		catch (Exception e)
		{
			// A failure here is wrapped without a context entry, unlike failures raised inside the
			// two-argument isValid.
			throw ConstraintCheckerException.wrapException(e);
		}
	}

	
	/**
	 * Returns true or throws, never false. A failure is rethrown with this type added to the
	 * context trace, using -1 because no element index applies.
	 */
	public boolean isValid(AbstractData data, TypeInfo typeInfo)
		throws ConstraintCheckerException
	{
		try
		{
		    // A primitive may return false instead of throwing; that result is turned into a
		    // _constraint_violated exception, so callers only ever see true or an exception.
		    if (!primitive(data).checkConstraints(this, data, typeInfo, typeInfo.getConstraints()))
		    {
		    	// The message names the ASN.1 type, so a false result still identifies which PDU
		    	// failed.
		    	throw new ConstraintCheckerException(
		    		ExceptionDescriptor._constraint_violated,
					null,
					"check PDU " + typeInfo.getASN1TypeName());
		    }
		    return true;					
		}
		catch (ConstraintCheckerException e)
		{
			// The type is appended last, after the entries that nested primitives added on the way
			// out, so the trace ends at the outermost type.
			e.appendToContextTrace(
				ConstraintCheckerException.constructContext(
					typeInfo,
					null,
					-1));
			throw e;
		}
		catch (Exception e)
		{
			// An exception that is not a ConstraintCheckerException is wrapped but gets no context
			// entry for this type.
			throw ConstraintCheckerException.wrapException(e);
		}
	}


	/**
	 * Returns Object to fit the visitor signature. primitive() casts the result. Most types map to
	 * PrimitiveConstraints. The exceptions are CHOICE, SEQUENCE/SET/INSTANCE OF (collections),
	 * SEQUENCE OF/SET OF (containers), the IRI identifier types and open types.
	 */
	protected Object getPrimitive(BitString bitString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(BMPString bMPString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(BOOLEAN b)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(Choice choice)
	{
		// A CHOICE needs its own primitive because only the chosen alternative is checked against
		// its field's type.
		return ChoiceConstraints.c_primitive;
	}

	
	protected Object getPrimitive(Enumerated enumerated)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(GeneralizedTime generalizedTime)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(GeneralString generalString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(GraphicString graphicString)
	{
		return PrimitiveConstraints.c_primitive;
	}


	protected Object getPrimitive(IA5String iA5String)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(InstanceOf instanceOf)
	{
		// INSTANCE OF is walked field by field like SEQUENCE and SET.
		return CollectionConstraints.c_primitive;
	}


	protected Object getPrimitive(INTEGER i)
	{
		return PrimitiveConstraints.c_primitive;
	}


	protected Object getPrimitive(Null nullC)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(NumericString numericString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(ObjectDescriptor objectDescriptor)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(OctetString octetString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(ObjectIdentifier objectIdentifier)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(RelativeObjectIdentifier relativeObjectIdentifier)
	{
		return PrimitiveConstraints.c_primitive;
	}
	
	
	protected Object getPrimitive(ObjectIdentifierIri objectIdentifierIri)
	{
		// Both IRI identifier types share one primitive, separate from the plain object identifier
		// types above.
		return OidIriConstraints.c_primitive;
	}
	

	protected Object getPrimitive(RelativeObjectIdentifierIri relativeObjectIdentifierIri)
	{
		return OidIriConstraints.c_primitive;
	}

	
	protected Object getPrimitive(OpenType openType)
	{
		// Open types get a dedicated primitive rather than the generic one.
		return OpenTypeConstraints.c_primitive;
	}

	
	protected Object getPrimitive(PrintableString printableString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(Sequence sequence)
	{
		return CollectionConstraints.c_primitive;
	}

	
	protected Object getPrimitive(SequenceOf sequenceOf)
	{
		// SEQUENCE OF and SET OF use the container primitive, which is distinct from the
		// collection primitive used for SEQUENCE and SET.
		return ContainerConstraints.c_primitive;
	}

	
	protected Object getPrimitive(Set set)
	{
		return CollectionConstraints.c_primitive;
	}

	
	protected Object getPrimitive(SetOf setOf)
	{
		return ContainerConstraints.c_primitive;
	}

	
	protected Object getPrimitive(TeletexString teletexString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(UTCTime uTCTime)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(UTF8String uTF8String)
	{
		return PrimitiveConstraints.c_primitive;
	}


	protected Object getPrimitive(UTF8String16 uTF8String16)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(UTF8String32 uTF8String32)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(VideotexString videotexString)
	{
		return PrimitiveConstraints.c_primitive;
	}

	
	protected Object getPrimitive(VisibleString visibleString)
	{
		return PrimitiveConstraints.c_primitive;
	}
	
	
	protected Object getPrimitive(DeferredComponent deferredComponent)
	{
		// The deferred component itself is checked like a scalar. The collection primitive unwraps
		// deferred fields before dispatching, so the decoded value reaches its own primitive.
		return PrimitiveConstraints.c_primitive;
	}


	protected Object getPrimitive(AbstractISO8601Time abstractISO8601Time)
	{
		return PrimitiveConstraints.c_primitive;
	}
	
	
	protected Object getPrimitive(ISO8601String iSO8601String)
	{
		return PrimitiveConstraints.c_primitive;
	}
	

	/**
	 * Double dispatch: the data's runtime type selects the matching getPrimitive overload.
	 */
	ConstraintCheckerPrimitive primitive(AbstractData data)
	{
		// The cast succeeds because every getPrimitive overload in this class returns a
		// ConstraintCheckerPrimitive instance.
		return (ConstraintCheckerPrimitive)data.selectPrimitive(this);
	}

	
	/**
	 * Double dispatch: the constraint's runtime type selects the matching getPredicate overload.
	 */
	ConstraintPredicate predicate(Constraints constraints)
	{
		// The constraint object chooses the getPredicate overload, so adding a constraint kind
		// needs both a new overload here and a matching getPredicate in that constraint class.
		return constraints.getPredicate(this);
	}


	/**
	 * Every predicate is a shared static instance. State that must survive between components
	 * lives in this checker, not in the predicate.
	 */
	public ConstraintPredicate getPredicate(SingleValueConstraint singleValueConstraint)
	{
		return SingleValueConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(ContainedConstraint containedConstraint)
	{
		return ContainedConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(ValueRangeConstraint valueRangeConstraint)
	{
		return ValueRangeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(TimePointRangeConstraint timePointRangeConstraint)
	{
		return TimePointRangeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(DurationRangeConstraint durationRangeConstraint)
	{
		return DurationRangeConstraintPredicate.c_predicate;
	}

	
	public ConstraintPredicate getPredicate(RecurrenceRangeConstraint recurrenceRangeConstraint)
	{
		return RecurrenceRangeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(PermittedAlphabetConstraint permittedAlphabetConstraint)
	{
		return PermittedAlphabetConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(SizeConstraint sizeConstraint)
	{
		return SizeConstraintPredicate.c_predicate;
	}

	public ConstraintPredicate getPredicate(CompoundConstraint compoundConstraint)
	{
		return CompoundConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(ExtensibleConstraint extensibleConstraint)
	{
		// Extensible constraints get their own predicate, separate from the compound predicate.
		return ExtensibleConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(SingleTypeConstraint singleTypeConstraint)
	{
		return SingleTypeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(MultipleTypeConstraint multipleTypeConstraint)
	{
		return MultipleTypeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(ConstrainedByConstraint constrainedBy)
	{
		return ConstrainedByConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(TableConstraint tableConstraint)
	{
		return TableConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(InnerTypeConstraint innerTypeConstraint)
	{
		return InnerTypeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(ComponentRelationConstraint componentRelationConstraint)
	{
		return ComponentRelationConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(TypeConstraint typeConstraint)
	{
		return TypeConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(ConstraintsRef constraintsRef)
	{
		// A constraint reference gets its own predicate rather than being resolved to a target
		// predicate here.
		return ConstraintsRefPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(Union union)
	{
		return UnionConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(Unions unions)
	{
		return UnionsConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(Intersection intersection)
	{
		return IntersectionConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(Intersections intersections)
	{
		return IntersectionsConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(Except except)
	{
		return ExceptConstraintPredicate.c_predicate;
	}
	
	public ConstraintPredicate getPredicate(AllExcept allExcept)
	{
		return AllExceptConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(PropertySettingsConstraint propertySettingsConstraint)
	{
		return PropertySettingsConstraintPredicate.c_predicate;
	}


	public ConstraintPredicate getPredicate(PatternConstraint patternConstraint)
	{
		return PatternConstraintPredicate.c_predicate;
	}
	
	public ConstraintPredicate getPredicate(UnimplementedConstraint unimplementedConstraint)
	{
		// Constraints the checker does not implement still get a predicate, so dispatch never has
		// to handle a missing case.
		return UnimplementedConstraintPredicate.c_predicate;
	}
	
	
	/**
	 * A hit returns the cached matcher. A miss compiles the constraint's regular expression dump
	 * and caches the result.
	 */
	REMatcher getMatcher(PatternConstraint patternConstraint)
	{
		// The table is created lazily, so a checker that never sees a pattern constraint never
		// allocates it.
		if (mRegisteredRematchers == null)
		{
			mRegisteredRematchers = new java.util.Hashtable();
		}

		if (mRegisteredRematchers.containsKey(patternConstraint))
		{
			// The cache is keyed by the constraint object, so repeated values under the same
			// pattern reuse one compiled matcher.
			return (REMatcher)mRegisteredRematchers.get(patternConstraint);
		}
		else
		{	
			// The matcher is stored only after its constructor returns, so if compiling throws,
			// nothing is cached and the next call compiles again.
			REMatcher reMatcher = new REMatcher(patternConstraint.getRegexpDump());
			mRegisteredRematchers.put(patternConstraint, reMatcher);
			return reMatcher;
		}
	}


	/**
	 * A vector of Hashtables, one frame per nesting level, with the innermost frame last. Relation
	 * predicates read it back outward from that last frame.
	 */
	Vector getCurrentScope() 
	{
		// The live vector is returned, so the collection primitive pushes and pops frames on it
		// directly without calling setCurrentScope.
		return mCurrentScope;
	}

	
	void setCurrentScope(Vector currentScope) 
	{
		// The collection primitive installs a fresh stack here for a new scope, having saved the
		// previous one, and puts the saved one back when it cleans up.
		mCurrentScope = currentScope;
	}

	
	boolean getIsWrongRelation() 
	{
		// The collection primitive reads this after catching an exception to decide whether to
		// defer the field or rethrow at once.
		return mIsWrongRelation;
	}


	void setIsWrongRelation(boolean isWrongRelation) 
	{
		// Cleared after each deferral so that the next failure is classified on its own. It is set
		// again when retries make no progress, so an enclosing collection defers the whole field.
		mIsWrongRelation = isWrongRelation;
	}


	FieldInfo getFieldInfoRef() 
	{
		// The collection primitive saves this value on entry and restores it on every exit path.
		return mFieldInfoRef;
	}


	void setFieldInfoRef(FieldInfo fieldInfoRef) 
	{
		// Set before each field is checked so that relation predicates know which component they
		// are recording.
		mFieldInfoRef = fieldInfoRef;
	}

	void setIsExcept(boolean isExcept)
	{
		// Only stores the flag; it is kept until set again.
		mIsExcept = isExcept;
	}
	
	boolean getIsExcept()
	{
		// Reflects the last value passed to setIsExcept, or false if it was never called.
		return mIsExcept;
	}

}
