package huge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractException;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeDeferredComponent;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.HugeUTF8String16;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ObjectStorage;
import com.obvivia.asn1.ObjectWriter;
import com.obvivia.asn1.StorageException;
import com.obvivia.asn1.StorageManager;
import com.obvivia.coders.ber.BMPToByteStorage;
import com.obvivia.coders.ber.StringToByteStorage;
import com.obvivia.coders.ber.UTF8ToByteStorage;
import com.obvivia.storage.OSSCharStorage;
import com.obvivia.storage.OSSObjectStorage;
import com.obvivia.storage.OSSStorageManager;
import com.obvivia.util.ExceptionDescriptor;

import example.Codec;
import example.Example;
import open.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Huge values (ValueInFile) held in file storage under a temporary working directory: the
 * Archive through the facade coders of the example's project (X.690, X.691).
 */
public class HugeTest {
	/** The 100 000 octets of the blob. */
	private static final byte[] BLOB = new byte[100000];

	static {
		for (int i = 0; i < BLOB.length; i++) {
			BLOB[i] = (byte) (i * 7 + i / 256);
		}
	}

	/** "archives" in IA5String, 8 bits a character. */
	private static final String NAME = "6172636869766573";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void storeInFolder() throws Exception {
		OSSStorageManager.setWorkingDirectory(folder.getRoot().getPath(), false);
	}

	@After
	public void storeInDefaultDirectory() throws Exception {
		OSSStorageManager.setWorkingDirectory(null, false);
	}

	@Test
	public void berAndPerCodeTheArchiveFromAndIntoStorage() throws Exception {
		Archive archive = archive(BLOB, 50);
		// SEQUENCE of 100168 octets: name [0] of 8; blob [1] of 100000 (100005 with its tag and
		// length); nums [2] of 150, its 50 INTEGERs written in their order as BER leaves them
		roundTrip(Example.getBERCoder(), archive,
				cat("3083018748 8008" + NAME + "8183 0186A0", BLOB, "A28196", nums("0201")));
		// The blob in fragments of 4 and 2 times 16K octets (C4, C2), then the length 1696 (86A0)
		// and the rest; nums: the count 50, then each INTEGER with its length 1 (X.691 11.9)
		byte[] blob = cat("C4", Arrays.copyOfRange(BLOB, 0, 65536), "C2", Arrays.copyOfRange(BLOB, 65536, 98304),
				"86A0", Arrays.copyOfRange(BLOB, 98304, 100000));
		// name: its length 8, then its characters in 8 bits (aligned) or 7 bits (unaligned: 56 bits)
		roundTrip(Example.getPERAlignedCoder(), archive, cat("08" + NAME, blob, "32", nums("01")));
		roundTrip(Example.getPERUnalignedCoder(), archive, cat("08 C3CB1E8D3DB2F3", blob, "32", nums("01")));
	}

	/**
	 * Encodes the archive, as it would be encoded held in memory, and decodes it into two new
	 * files of the working directory, which delete removes.
	 */
	private void roundTrip(Coder coder, Archive archive, byte[] expected) throws Exception {
		byte[] encoding = Codec.encode(coder, archive);
		assertArrayEquals(expected, encoding);
		Set<String> before = files();
		AbstractData decoded = Codec.decode(coder, encoding, new Archive());
		assertEquals(archive, decoded);
		Set<String> after = files();
		assertTrue(after.containsAll(before));
		assertEquals(before.size() + 2, after.size());
		decoded.delete();
		assertEquals(before, files());
	}

	@Test
	public void hugeRelaySafeSequenceRelaysTheAdditionsItDoesNotKnowFromStorage() throws Exception {
		// Relay { data CONTAINING Point { 3, 4 }, body Point { 5, 6 } }: data [0] holds the BER
		// Point { [0] 3, [1] 4 }; body [1] IMPLICIT Point
		String known = "8008 3006800103810104 A106800105810106";
		// in the version that adds [2] BOOLEAN and [3] IA5String: the unknown [2] TRUE and [3] "ab"
		String relayed = "3019" + known + "8201FF 83026162";
		for (Coder coder : new Coder[] { Example.getBERCoder(), Example.getDERCoder() }) {
			coder.enableContainedValueEncoding();
			coder.enableContainedValueDecoding();
			Set<String> before = files();
			Relay value = new Relay(new HugeContainingOctetString(new Point(3, 4)), new HugeDeferredComponent(new Point(5, 6)));
			assertEquals(Codec.hex(Codec.hex("3012" + known)), Codec.hex(Codec.encode(coder, value)));
			assertEquals(before, files());
			Relay decoded = (Relay) Codec.decode(coder, Codec.hex(relayed), new Relay());
			// a file for the body and one for each unknown extension; that of data went with its octets
			assertEquals(before.size() + 3, files().size());
			assertEquals(2, decoded.numberOfUnknownExtensions());
			assertEquals(new Point(3, 4), decoded.getData().getDecodedValue());
			assertEquals(Codec.hex(Codec.hex(relayed)), Codec.hex(Codec.encode(coder, decoded)));
			decoded.getBody().decode(coder, new Point());
			assertEquals(value, decoded);
			decoded.delete();
			assertEquals(before, files());
		}
	}

	@Test
	public void codersThatRefuseHugeTypesSayWhy() throws Exception {
		Archive archive = archive(new byte[] { 1, 2 }, 1);
		// CER, whose constructed values have the indefinite length: the blob
		Coder cer = Example.getCERCoder();
		assertRefused(ExceptionDescriptor._indef_len_VIF, () -> Codec.encode(cer, archive));
		// PER: a huge BIT STRING of 4 bits, and its encoding (length 4, the bits 1010)
		HugeBitString bits = new HugeBitString(bytes(new byte[] { (byte) 0xA0 }), 4);
		for (Coder per : new Coder[] { Example.getPERAlignedCoder(), Example.getPERUnalignedCoder() }) {
			assertRefused(ExceptionDescriptor._rules_not_supp_err, () -> Codec.encode(per, bits));
			assertRefused(ExceptionDescriptor._rules_not_supp_err, () -> Codec.decode(per, Codec.hex("04A0"), new HugeBitString()));
		}
		byte[] xml = "<Archive><name>a</name><blob>0102</blob><nums><INTEGER>5</INTEGER></nums></Archive>".getBytes("UTF-8");
		for (Coder xer : new Coder[] { Example.getXERCoder(), Example.getCXERCoder(), Example.getEXERCoder() }) {
			assertRefused(ExceptionDescriptor._xml_not_implemented, () -> Codec.encode(xer, archive));
			assertRefused(ExceptionDescriptor._xml_not_implemented, () -> Codec.decode(xer, xml, new Archive()));
		}
	}

	@Test
	public void storageErrors() throws Exception {
		File missing = new File(folder.getRoot(), "missing");
		try {
			OSSStorageManager.setWorkingDirectory(missing.getPath(), false);
			fail("set " + missing);
		} catch (FileNotFoundException expected) {
		}
		assertFalse(missing.exists());
		assertEquals(folder.getRoot().getAbsolutePath(), OSSStorageManager.getWorkingDirectory());
		// a working directory removed after being set: decoding has nowhere to store the blob
		Archive archive = archive(new byte[] { 1, 2 }, 1);
		byte[] ber = Codec.encode(Example.getBERCoder(), archive);
		byte[] per = Codec.encode(Example.getPERAlignedCoder(), archive);
		File gone = folder.newFolder("gone");
		OSSStorageManager.setWorkingDirectory(gone.getPath(), false);
		assertTrue(gone.delete());
		assertRefused(ExceptionDescriptor._storage_error, () -> Codec.decode(Example.getBERCoder(), ber, new Archive()));
		assertRefused(ExceptionDescriptor._storage_error, () -> Codec.decode(Example.getPERAlignedCoder(), per, new Archive()));
	}

	@Test
	public void storagesOnMissingFilesAndCopiesRefusedWhileWritten() throws Exception {
		// a path that does not exist yet gives an empty storage
		assertEquals(0, new OSSObjectStorage(new File(folder.getRoot(), "objects")).getSize());
		assertEquals(0, new OSSCharStorage(new File(folder.getRoot(), "chars")).getSize());
		// a copy refused while a writer holds the storage leaves no file behind
		ByteStorage storage = bytes(new byte[] { 1 });
		Set<String> before = files();
		try (OutputStream out = storage.getWriter(false)) {
			storage.copy();
			fail("copied while written");
		} catch (StorageException expected) {
		}
		assertEquals(before, files());
	}

	@Test
	public void hugeUTF8String16RefusesCharactersBeyond16Bits() throws Exception {
		// U+1F600 (F09F9880) does not fit a 16-bit character, as in a UTF8String16
		assertRefused(ExceptionDescriptor._bad_UTF8_char,
				() -> Codec.decode(Example.getBERCoder(), Codec.hex("0C04F09F9880"), new HugeUTF8String16()));
	}

	@Test(timeout = 10000)
	public void octetViewsOfCharactersEndWithTheCharacters() throws Exception {
		// "ab" in storage of known size, and of unknown size (read through a buffer)
		CharStorage known = new OSSCharStorage();
		CharStorage unknown = new OSSCharStorage() {
			public long getSize() {
				return -1;
			}
		};
		for (CharStorage chars : new CharStorage[] { known, unknown }) {
			try (Writer out = chars.getWriter(false)) {
				out.write("ab");
			}
			assertEquals("6162", readAll(new StringToByteStorage(chars)));
			assertEquals("00610062", readAll(new BMPToByteStorage(chars)));
			assertEquals("6162", readAll(new UTF8ToByteStorage(chars, 2)));
			chars.deallocate();
		}
	}

	/** Reads the octets of a storage up to the end of its stream, in hex. */
	private static String readAll(ByteStorage storage) throws Exception {
		try (InputStream in = storage.getReader()) {
			return Codec.hex(in.readAllBytes());
		}
	}

	/** An Archive named "archives", the blob and the first count numbers in storage. */
	private static Archive archive(byte[] blob, int count) throws Exception {
		ObjectStorage elements = (ObjectStorage) Example.getBERCoder().getStorageManager().allocate(StorageManager.STORAGE_OBJECTS);
		ObjectWriter writer = elements.getWriter(false);
		for (int i = 0; i < count; i++) {
			writer.writeObject(new INTEGER(number(i)));
		}
		writer.close();
		return new Archive(new IA5String("archives"), new HugeOctetString(bytes(blob)), new Archive.Nums(elements));
	}

	/** The numbers -50 to 50, not in order, each in one octet. */
	private static int number(int index) {
		return index * 37 % 101 - 50;
	}

	private static ByteStorage bytes(byte[] octets) throws Exception {
		ByteStorage storage = (ByteStorage) Example.getBERCoder().getStorageManager().allocate(StorageManager.STORAGE_BYTES);
		try (OutputStream out = storage.getWriter(false)) {
			out.write(octets);
		}
		return storage;
	}

	/** The encodings of the 50 numbers, each the given head (tag and length) and its octet. */
	private static byte[] nums(String head) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			text.append(head).append(String.format("%02X", number(i) & 0xFF));
		}
		return Codec.hex(text.toString());
	}

	/** Joins hex texts and octets. */
	private static byte[] cat(Object... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			out.write(part instanceof String ? Codec.hex((String) part) : (byte[]) part);
		}
		return out.toByteArray();
	}

	private Set<String> files() {
		return new HashSet<>(Arrays.asList(folder.getRoot().list()));
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void assertRefused(ExceptionDescriptor reason, Job job) throws Exception {
		try {
			job.run();
			fail("no " + reason.getReason());
		} catch (AbstractException e) {
			assertEquals(e.getMessage(), reason.getReason(), e.getReason());
		}
	}
}
