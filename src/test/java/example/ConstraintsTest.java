/*
 * Checks constraint handling by attaching constraints to single values. Helpers wrap an INTEGER,
 * IA5String or ISO8601String in an anonymous subclass whose getTypeInfo returns a fresh TypeInfo
 * carrying the given constraints, and the SEQUENCE cases do the same with a rebuilt SequenceInfo
 * over Line's fields. assertValid and assertInvalid run the BER coder's validate, which gives 0
 * for a valid value and otherwise a reason that is compared with an ExceptionDescriptor's. Other
 * tests go through AbstractData.isValid, which throws, and through encoding, which fails unless
 * the coder's constraint checks are disabled.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.EncodeFailedException;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.InfoObject;
import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.asn1.ValidateFailedException;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ContainedConstraint;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.Except;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IA5StringPAInfo;
import com.obvivia.metadata.InnerTypeConstraint;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.MultipleTypeConstraint;
import com.obvivia.metadata.PatternConstraint;
import com.obvivia.metadata.PermittedAlphabet;
import com.obvivia.metadata.PermittedAlphabetConstraint;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.SingleValueConstraint;
import com.obvivia.metadata.SizeConstraint;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.Union;
import com.obvivia.metadata.ValueRangeConstraint;
import com.obvivia.util.ExceptionDescriptor;

import open.MSG;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Constraint checking through Coder.validate, AbstractData.isValid and the encoder's check. */
public class ConstraintsTest {
	@Test
	public void emptyCustomerViolatesItsSizeConstraint() throws Exception {
		Coder coder = Example.getBERCoder();
		Order order = Main.sampleOrder();
		// The sample order passes both checks first, so the later failure comes from the empty
		// customer alone.
		assertEquals(0, coder.validate(order));
		assertTrue(order.isValid());
		order.setCustomer(new IA5String(""));
		assertEquals(ExceptionDescriptor._sizeConstraint.getReason(), coder.validate(order));
		// isValid reports a violation by throwing, and its message names the field.
		try {
			order.isValid();
			fail();
		} catch (ValidateFailedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("in field 'customer'"));
		}
	}

	@Test
	public void encoderChecksConstraintsUnlessDisabled() throws Exception {
		Order order = Main.sampleOrder();
		order.setCustomer(new IA5String(""));
		Coder coder = Example.getBERCoder();
		try {
			coder.encode(order, new ByteArrayOutputStream());
			fail();
		} catch (EncodeFailedException e) {
			assertEquals(ExceptionDescriptor._sizeConstraint.getReason(), e.getReason());
		}
		// With both directions disabled, the order holding an empty customer encodes and decodes
		// back to an equal value.
		coder.disableEncoderConstraints();
		coder.disableDecoderConstraints();
		byte[] encoding = Codec.encode(coder, order);
		assertEquals(order, Codec.decode(coder, encoding, new Order()));
	}

	@Test
	public void predicatesCheckTheirRules() throws Exception {
		Constraints zeroToTen = range(0, 10);
		// The bounds are inclusive: 10 passes and 11 is the first value outside.
		assertValid(integer(10, zeroToTen));
		assertInvalid(integer(11, zeroToTen), ExceptionDescriptor._valueRange);

		Constraints size2to3 = new SizeConstraint(range(2, 3));
		assertValid(string("ab", size2to3));
		assertInvalid(string("a", size2to3), ExceptionDescriptor._sizeConstraint);

		Constraints fromAtoC = new PermittedAlphabetConstraint(new PermittedAlphabet(new int[] { 'a', 'c' }));
		// The alphabet pair acts as a range, so 'b', lying between 'a' and 'c', is permitted and
		// 'd' is not.
		assertValid(string("abc", fromAtoC));
		assertInvalid(string("abd", fromAtoC), ExceptionDescriptor._oPA_constraint);

		// PATTERN "[0-9]+"
		Constraints digits = new PatternConstraint(new int[] { 2, 2, 1, '0', '9', 0, 7, 0, 7, -1, 0 });
		assertValid(string("123", digits));
		assertInvalid(string("12a", digits), ExceptionDescriptor._pattern_constraint);
		// An empty string fails too, since the pattern needs at least one digit.
		assertInvalid(string("", digits), ExceptionDescriptor._pattern_constraint);

		Constraints five = new SingleValueConstraint(new INTEGER(5));
		assertValid(integer(5, five));
		assertInvalid(integer(6, five), ExceptionDescriptor._singleValue);

		// (1 | 5..7) EXCEPT 6
		Constraints unionExcept = new Except(new Union(new SingleValueConstraint(new INTEGER(1)), range(5, 7)),
				new SingleValueConstraint(new INTEGER(6)));
		// Traced through the Except predicate: 1 and 7 satisfy the union and are not 6, so they
		// pass. 6 satisfies the union but also the excluded value, so Except throws _singleValue.
		// 3 fails the union itself, and that failure's _valueRange reason passes through Except
		// unchanged.
		assertValid(integer(1, unionExcept));
		assertValid(integer(7, unionExcept));
		assertInvalid(integer(6, unionExcept), ExceptionDescriptor._singleValue);
		assertInvalid(integer(3, unionExcept), ExceptionDescriptor._valueRange);
	}

	@Test
	public void innerSubtypeConstraintChecksPresence() throws Exception {
		// Line (WITH COMPONENTS { ..., color PRESENT, flags ABSENT })
		final SequenceInfo line = (SequenceInfo) Line.getStaticTypeInfo();
		final SequenceInfo constrained = new SequenceInfo(line.getTags(), new QName("example", "Line"),
				new QName("Example", "Line"), 2,
				new MultipleTypeConstraint(new InnerTypeConstraint[] { new InnerTypeConstraint(3, 1, null),
						new InnerTypeConstraint(4, 2, null) }, false),
				line.getFields(), 0, line.getTagDecoders(), 0);
		// The subclass keeps Line's accessors while the validator reads the constrained
		// SequenceInfo that carries the WITH COMPONENTS rule.
		Line value = new Line() {
			public TypeInfo getTypeInfo() {
				return constrained;
			}
		};
		Line sample = Main.sampleOrder().getLines().get(0);
		// All five components of the first sample line are copied, flags included, so the first
		// check finds flags present where the rule needs them absent.
		for (int i = 0; i < 5; i++)
			value.setComponent(sample.getComponent(i), i);
		assertInvalid(value, ExceptionDescriptor._absence_constraint);
		value.deleteFlags();
		assertValid(value);
		// Removing color after flags breaks the other half of the rule.
		value.deleteColor();
		assertInvalid(value, ExceptionDescriptor._presence_constraint);
	}

	@Test
	public void exceptExcludesTheValuesOfItsSecondOperand() throws Exception {
		// EXCEPT 6, with no first operand: every value but 6
		Constraints notSix = new Except(null, new SingleValueConstraint(new INTEGER(6)));
		// With a null first operand, Except accepts any value that does not satisfy the second.
		assertValid(integer(5, notSix));
		assertInvalid(integer(6, notSix), ExceptionDescriptor._singleValue);

		// DATE-TIME (EXCEPT (SETTINGS "Midnight=Start")): a value that is not midnight is not excluded
		Constraints notMidnight = new Except(null, new PropertySettingsConstraint(new TimeSettings(0x40000000, 0, 0, 0)));
		// The settings check throws for 10:00, Except catches that as not excluded, and the value
		// passes. Midnight satisfies the settings, so Except throws _singleValue.
		assertValid(dateTime("2026-12-17T10:00:00", notMidnight));
		assertInvalid(dateTime("2026-12-17T00:00:00", notMidnight), ExceptionDescriptor._singleValue);
	}

	@Test
	public void fieldsAfterAFieldThatFailsWithoutAnExceptionAreChecked() throws Exception {
		// SEQUENCE { color Line-color (INCLUDES ENUMERATED { red }), qty INTEGER (1..1000) }
		final Enumerated onlyRed = new Enumerated() {
			public Enumerated[] getNamedNumbers() {
				return new Enumerated[] { Line.Color.red };
			}
		};
		final EnumeratedInfo red = new EnumeratedInfo(null, new QName("example", "Line$Color"),
				new QName("Example", "Red"), 0, null, null, 0, onlyRed);
		final EnumeratedInfo color = new EnumeratedInfo(null, new QName("example", "Line$Color"),
				new QName("Example", "Line-color"), 2 | 4, new ContainedConstraint(new TypeInfoRef(red)), null, 0,
				Line.Color.red);
		final SequenceInfo line = (SequenceInfo) Line.getStaticTypeInfo();
		// The rebuilt type keeps color at component index 3 and takes Line's field 1 as the qty
		// field.
		final SequenceInfo constrained = new SequenceInfo(line.getTags(), new QName("example", "Line"),
				new QName("Example", "Line"), 2, null,
				new Fields(new FieldInfo[] { new SequenceFieldInfo(new TypeInfoRef(color), "color", 3, 2, null),
						line.getFields().getFieldInfo(1) }),
				0, line.getTagDecoders(), 0);
		Line value = new Line() {
			public TypeInfo getTypeInfo() {
				return constrained;
			}
		};
		// Green lies outside the contained type that lists only red, and 0 is below 1. The reason
		// returned is the range one from qty, so checking goes on past the failing color field.
		value.setColor(Line.Color.green);
		value.setQty(0);
		assertInvalid(value, ExceptionDescriptor._valueRange);
	}

	@Test
	public void extensibleTableConstraintAcceptsAnUnlistedValue() throws Exception {
		// MSG.&id ({Msgs, ...}), checked on its own, outside any SEQUENCE
		InfoObjectSet msgs = new InfoObjectSet(new InfoObject[] { new MSG(1, null) }, 1) {
			public AbstractData createInstance() {
				return new MSG();
			}
		};
		assertValid(integer(1, new TableConstraint(msgs, 0)));
		// 3 matches no object in the set, which was built from MSG(1, null) alone, yet it passes
		// because the set is extensible.
		assertValid(integer(3, new TableConstraint(msgs, 0)));
	}

	private static Constraints range(long lower, long upper) {
		// Both flags false leave each bound included, as the 10 and 5..7 cases show.
		return new ValueRangeConstraint(new AbstractBounds(new INTEGER(lower), new INTEGER(upper), false, false));
	}

	private static INTEGER integer(long value, Constraints constraints) {
		// Each call builds its own IntegerInfo, so the constraints stay with this one value.
		final TypeInfo info = new IntegerInfo(new Tags(new short[] { 2 }), new QName("com.obvivia.asn1", "INTEGER"),
				new QName("builtin", "INTEGER"), 0, constraints, null, null);
		return new INTEGER(value) {
			public TypeInfo getTypeInfo() {
				return info;
			}
		};
	}

	private static IA5String string(String value, Constraints constraints) {
		final TypeInfo info = new KMCStringInfo(new Tags(new short[] { 22 }), new QName("com.obvivia.asn1", "IA5String"),
				new QName("builtin", "IA5String"), 0, constraints, null, IA5StringPAInfo.paInfo);
		return new IA5String(value) {
			public TypeInfo getTypeInfo() {
				return info;
			}
		};
	}

	private static ISO8601String dateTime(String value, Constraints constraints) {
		// A plain TypeInfo carrying the constraints is enough for the DATE-TIME cases.
		final TypeInfo info = new TypeInfo(new Tags(new short[] { 33 }), new QName("com.obvivia.asn1", "ISO8601String"),
				new QName("builtin", "DATE-TIME"), 0, constraints);
		return new ISO8601String(value) {
			public TypeInfo getTypeInfo() {
				return info;
			}
		};
	}

	private static void assertValid(AbstractData value) throws Exception {
		assertEquals(0, Example.getBERCoder().validate(value));
	}

	/**
	 * getReason gives the value that validate is expected to return for this violation.
	 */
	private static void assertInvalid(AbstractData value, ExceptionDescriptor expected) throws Exception {
		assertEquals(expected.getReason(), Example.getBERCoder().validate(value));
	}
}
