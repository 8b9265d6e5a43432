package com.obvivia.asn1;

import com.obvivia.metadata.ProjectInfo;

public abstract class ASN1Project {
	/**
	 * The constructor runs loadProject, so a subclass's getProjectInfo is called before that
	 * subclass's own fields are initialized.
	 */
	protected ASN1Project() {
		loadProject();
	}

	public abstract ProjectInfo getProjectInfo();

	public static void initialize() throws ControlTableNotFoundException, InitializationException {
	}

	public static void deinitialize() {
	}

	private transient Object mGlobalContext = null;

	private transient int mState = 0;

	/**
	 * There are four outcomes. With a nonzero state and a context set, the context is returned.
	 * With a nonzero state and no context, the argument is returned. With state zero, the
	 * context's Class is returned, or null if there is no context.
	 */
	public final Object attach(Object project) {
		// Case 1: a context is set (mGlobalContext != null) and state is ok (mState != 0).
		if (mGlobalContext != null && mState != 0)
			return (mGlobalContext);

		if (mState != 0) { // Case 2: state is ok but no context is set.
			return (project);
		}

		else { // Case 3: state is not ok (mState == 0).
			if (mGlobalContext != null) {
				return mGlobalContext.getClass();
			}

			else
				return null;
		}
	}

	protected static BERCoder createBERCoder(ASN1Project proj) {
		return (new BERCoder(proj));
	}

	protected static CERCoder createCERCoder(ASN1Project proj) {
		return (new CERCoder(proj));
	}

	protected static DERCoder createDERCoder(ASN1Project proj) {
		return (new DERCoder(proj));
	}

	protected static PERAlignedCoder createPERAlignedCoder(ASN1Project proj) {
		return (new PERAlignedCoder(proj));
	}

	protected static PERUnalignedCoder createPERUnalignedCoder(ASN1Project proj) {
		return (new PERUnalignedCoder(proj));
	}

	protected static XERCoder createXERCoder(ASN1Project proj) {
		return (new XERCoder(proj));
	}

	protected static CXERCoder createCXERCoder(ASN1Project proj) {
		return (new CXERCoder(proj));
	}

	protected static EXERCoder createEXERCoder(ASN1Project proj) {
		return (new EXERCoder(proj));
	}

	public EncodingRules getEncodingRules(ObjectIdentifier id) {
		return null;
	}

	// Loads the project information and verifies the control table.
	private void loadProject() {
		com.obvivia.metadata.ProjectInfo projInfo = getProjectInfo();

		// Project information may be null.
		if (projInfo == null)
			return;
		
		// Obtain the control table.
		byte[] map = projInfo.controlTable();

		// The control table may be null.
		if (map == null)
			return;

		// Use the PDUInfo if available.
		PDUInfo pduInfo = projInfo.pduInfo();
		// When pduInfo is present, the checksum and initProject steps are skipped, so nothing here
		// changes mState or mGlobalContext.
		if (pduInfo != null) {
			pduInfo.attach(this);
			return;
		}

		// Verify the control table signature and checksum.
		if (map[0] != 0xB)
			return;

		int len = map.length;
		if (len < 8)
			return;

		// Each of the last 8 bytes must equal the XOR of every eighth earlier byte in its column.
		// For example, with len 16 this means map[8 + i] == map[i].
		for (int i = 0; i < 8; i++) {
			int temp = 0;
			for (int j = i; j < len - 8 + i; j += 8)
				temp = temp ^ map[j];

			if (((map[len - 8 + i] ^ temp) & 0xFF) != 0)
				return;
		}

		initProject(map, len);
	}

	private void initProject(byte[] map, int len) {
		// A table shorter than 35 bytes leaves mState and mGlobalContext unchanged.
		if (len < 35)
			return;

		// Decode the identifiers stored in the control table.
		int id3 = CLSID(map[19] ^ map[len - 15], map[17] ^ map[len - 13], map[15] ^ map[len - 11], map[13] ^ map[len - 9]);
		int id1 = CLSID(map[5] ^ map[1], map[6] ^ map[2], map[7] ^ map[3], map[8] ^ map[4]);
		int id2 = CLSID(0xA5, map[14] ^ map[len - 10], map[16] ^ map[len - 12], map[18] ^ map[len - 14]);

		// Compute the class of this object
		int idClass = CLSID(getClass().getName());

		// Both id1 and id3 must equal the hash of the runtime class name. Otherwise the state is
		// reset to 0.
		if ((idClass != id1) || (idClass != id3))
			mState = 0;

		else
			initProject(map, len, id2);
	}

	private void initProject(byte[] map, int len, int owner) {
		// Only these two owner values keep a nonzero state. The first goes on to the time check,
		// and any value other than these two resets the state to 0.
		if (owner == -1515870811)
			initProject(map, len, System.currentTimeMillis());

		else if (owner == 1515870885) {
			mState = 1;
			mGlobalContext = this;
		}

		else
			mState = 0;
	}

	private void initProject(byte[] map, int len, long currentTime) {
		// Decode the expiry time and compare it with the current time.
		if (len <= 35)
			return;

		// evlen is a single byte, 0 to 255, so the table must be longer than 35 + evlen.
		int evlen = (map[len - 16] ^ map[20]) & 0xFF;
		if (len <= 35 + evlen)
			return;

		long evTime = 0;
		for (int i = 0; i < evlen; i++)
			evTime = (evTime << 8) | ((map[len - 17 - i] ^ map[21 + i])) & 0xFF;

		// The value is converted from seconds to milliseconds to match currentTimeMillis, so 256
		// becomes 256000.
		evTime *= 1000;
		// The state becomes 2 even when the time has passed. In that case mGlobalContext keeps its
		// previous value.
		mState = 2;
		mGlobalContext = (currentTime <= evTime) ? this : mGlobalContext;
	}

	private int CLSID(String name) {
		int len = name.length();
		long h = 0;
		for (int i = 0; i < len; i++) {
			char t = name.charAt(i);
			// Characters outside 32..126 do not affect the hash.
			if ((t <= 31) || (t >= 127))
				continue;
			h = h + t;
			// This is a 32-bit rotate left by 4 after each add. For "AB": 65 becomes 1040, then
			// 1040 + 66 = 1106 becomes 17696.
			h = ((h << 4) & 0xFFFFFFF0L) | (((h >> 28) & 0xF));
		}

		return (int) (h & 0xFFFFFFFFL);
	}

	private int CLSID(int b0, int b1, int b2, int b3) {
		// The four values are packed with b0 as the low byte, so (1, 2, 3, 4) gives 0x04030201.
		// The masks stop sign-extended negative bytes from spilling into higher bytes.
		return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
	}
}
