package example;

import com.obvivia.asn1.XASN1Project;
import com.obvivia.asn1.BERCoder;
import com.obvivia.asn1.CERCoder;
import com.obvivia.asn1.CXERCoder;
import com.obvivia.asn1.DERCoder;
import com.obvivia.asn1.EXERCoder;
import com.obvivia.asn1.PERAlignedCoder;
import com.obvivia.asn1.PERUnalignedCoder;
import com.obvivia.asn1.XERCoder;
import com.obvivia.metadata.PDUDecoder;
import com.obvivia.metadata.PDUDecoderElement;
import com.obvivia.metadata.ProjectInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.XERInfo;
import com.obvivia.metadata.XPDUDecoder;
import com.obvivia.metadata.XPDUDecoderElement;

/**
 * The project of the Example module, in the shape of generated code: it names the module's PDU
 * (by its tag for BER, DER, CER and PER, by its element name for XER and E-XER) and hands out
 * a coder of each kind. It has no control table.
 */
public class Example extends XASN1Project {
	/** Set before c_project, whose construction reads it. */
	private static final ProjectInfo c_projectInfo =
			new ProjectInfo(
				new PDUDecoder(new PDUDecoderElement[] { new PDUDecoderElement((short) 16, new QName("example", "Order")) }),
				null);

	private static final XERInfo c_xerInfo =
			new XERInfo(
				new XPDUDecoder(new XPDUDecoderElement[] { new XPDUDecoderElement("Order", new QName("example", "Order")) }),
				new XPDUDecoder(new XPDUDecoderElement[] { new XPDUDecoderElement("Order", new QName("example", "Order")) }),
				null,
				null);

	private static final Example c_project = new Example();

	private Example() {
	}

	public ProjectInfo getProjectInfo() {
		return c_projectInfo;
	}

	public XERInfo getXERInfo() {
		return c_xerInfo;
	}

	public static Example getInstance() {
		return c_project;
	}

	public static BERCoder getBERCoder() {
		return createBERCoder(c_project);
	}

	public static DERCoder getDERCoder() {
		return createDERCoder(c_project);
	}

	public static CERCoder getCERCoder() {
		return createCERCoder(c_project);
	}

	public static PERAlignedCoder getPERAlignedCoder() {
		return createPERAlignedCoder(c_project);
	}

	public static PERUnalignedCoder getPERUnalignedCoder() {
		return createPERUnalignedCoder(c_project);
	}

	public static XERCoder getXERCoder() {
		return createXERCoder(c_project);
	}

	public static CXERCoder getCXERCoder() {
		return createCXERCoder(c_project);
	}

	public static EXERCoder getEXERCoder() {
		return createEXERCoder(c_project);
	}
}
