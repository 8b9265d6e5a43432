package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractDataVisitor;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.EmbeddedPDV;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.External;
import com.obvivia.asn1.GeneralString;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.GraphicString;
import com.obvivia.asn1.HugeBMPString;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.asn1.HugeContainingBitString;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeDeferredComponent;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.HugeOpenType;
import com.obvivia.asn1.HugeRelaySafeChoice;
import com.obvivia.asn1.HugeRelaySafeSequence;
import com.obvivia.asn1.HugeRelaySafeSet;
import com.obvivia.asn1.HugeSequenceOf;
import com.obvivia.asn1.HugeSetOf;
import com.obvivia.asn1.HugeString;
import com.obvivia.asn1.HugeUTF8String16;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.InstanceOf;
import com.obvivia.asn1.MixedReal;
import com.obvivia.asn1.Null;
import com.obvivia.asn1.NumericString;
import com.obvivia.asn1.ObjectDescriptor;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.asn1.ObjectIdentifierIri;
import com.obvivia.asn1.OctetString;
import com.obvivia.asn1.OpenType;
import com.obvivia.asn1.PrintableString;
import com.obvivia.asn1.Real;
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
import com.obvivia.asn1.UniversalString;
import com.obvivia.asn1.UnrestrCharacterString;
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
 * <p>
 * The <b>ConstraintChecker</b> class provides the methods to check constraints
 * defined in the ASN.1 specification against PDU data.
 * Use the {@link #isValid(AbstractData)} or {@link #isValid(AbstractData, TypeInfo)} method to validate PDU data.
 * The following simple example illustrates using the ConstraintChecker:
 * <pre><code>
 *
 * try
 * {
 *     boolean validPdu = constraintChecker.isValid(val2);
 *     System.out.println("Valid: " + validPdu);
 * }
 * catch (ConstraintCheckerException e)
 * {
 *     System.err.println(e.getMessage());
 * }
 *
 * </code></pre>
 *
 */
public class ConstraintChecker extends AbstractDataVisitor
{
  /**
   * Stays null when the no-argument constructor is used, so getCoder may return null.
   */
  Coder mCoder = null;

  /**
   * Constructs and initializes a ConstraintChecker.
   */
  public ConstraintChecker()
  {
  }

  /**
   * Constructs and initializes a ConstraintChecker using
   * a specified coder instance.
   * @param coder the specified Coder instance
   */
  public ConstraintChecker(Coder coder)
  {
    mCoder = coder;
  }

  /**
   * Returns the current coder instance.
   * <p>
   * @return the current coder instance
   */
  Coder getCoder()
  {
    // Package-private. Returns null unless the checker was built with a Coder.
    return mCoder;
  }

  /**
   * Validates the specified PDU against the constraints defined in
   * a schema.
   * @param pdu a PDU object
   * @return <code>true</code> if the PDU passes validation
   * @throws ConstraintCheckerException if validation fails
   */
  public boolean isValid(AbstractData pdu) throws ConstraintCheckerException
  {
    try
    {
      // The one-argument form validates against the PDU's own TypeInfo. A null pdu fails here with
      // a NullPointerException, which is caught and wrapped below.
      return isValid(pdu, pdu.getTypeInfo());
    }
    catch (Exception e)
    {
      // Every failure, of any exception type, leaves this method as a ConstraintCheckerException.
      throw ConstraintCheckerException.wrapException(e);
    }
  }

  /**
   * Validates the specified PDU version of specified TypeInfo
   * against the constraints defined in a schema.
   * @param pdu a PDU to evaluate against constraints in a schema
   * @param typeInfo the type information about the class of the
   * <code>pdu</code> object
   * @return <code>true</code> if the PDU passes validation
   * @throws ConstraintCheckerException if validation fails
   */
  public boolean isValid(AbstractData pdu, TypeInfo typeInfo)
                                        throws ConstraintCheckerException
  {
    try
    {
      // The functor is chosen from the runtime class of pdu, while typeInfo supplies the metadata
      // and top-level constraints. A typeInfo of the wrong kind shows up as a cast failure inside
      // the functor, for example ContainerConstraints casting it to ContainerInfo.
      boolean valid =
        this.primitive(pdu).checkConstraints(this, pdu, typeInfo,
                                             typeInfo.getConstraints());
      // The method never returns false: a false result is turned into an exception, so callers
      // must catch rather than test the result.
      if (!valid)
      {
        // This throw is inside the try, so the catch below also adds this type's context to it.
        throw new ConstraintCheckerException(ExceptionDescriptor._constraint_violated,
                                             null,
                                             "check PDU " + typeInfo.getASN1TypeName());
      }
      else
        return true;
    }
    catch (ConstraintCheckerException cce)
    {
      // Each isValid level appends its own context. A contained value checked through a nested
      // isValid call therefore carries both the inner and the outer context. An index of -1 means
      // no element position; ContainerConstraints passes the real element index instead.
      cce.appendToContextTrace( ConstraintCheckerException.constructContext(typeInfo, null, -1) );
      throw cce;
    }
  	catch (Exception e)
  	{
  		// Other exceptions, such as ClassCastException, MetadataException or
  		// ClassNotFoundException from the functors, are wrapped here. The catch above runs first,
  		// so these get no context trace.
  		throw ConstraintCheckerException.wrapException(e);
  	}
  }

  // Build-in type fields --------

  /**
   * Gets the primitive constraint functor for BER Real
   * @param real BER Real
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(Real real)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER BitString
   * @param bitstr BER BitString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(BitString bitstr)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER BMPString
   * @param bmpstr BER BMPString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(BMPString bmpstr)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER BOOLEAN
   * @param b BER BOOLEAN
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(BOOLEAN b)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER Choice
   * @param choice BER Choice
   * @return choice constraint functor
   */
  protected Object getPrimitive(Choice choice)
  { return ChoiceConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER DecimalReal
   * @param drl BER DecimalReal
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(DecimalReal drl)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER EmbeddedPDV
   * @param embpdv BER EmbeddedPDV
   * @return collection constraint functor
   */
  protected Object getPrimitive(EmbeddedPDV embpdv)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER Enumerated
   * @param enm BER Enumerated
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(Enumerated enm)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER External
   * @param ex BER External
   * @return collection constraint functor
   */
  protected Object getPrimitive(External ex)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER GeneralizedTime
   * @param gt BER GeneralizedTime
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(GeneralizedTime gt)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER GeneralString
   * @param gs BER GeneralString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(GeneralString gs)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER GraphicString
   * @param gs BER GraphicString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(GraphicString gs)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER HugeInteger
   * @param hi BER HugeInteger
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(HugeInteger hi)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER IA5String
   * @param ias BER IA5String
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(IA5String ias)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER InstanceOf
   * @param io BER InstanceOf
   * @return collection constraint functor
   */
  protected Object getPrimitive(InstanceOf io)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER INTEGER
   * @param i BER INTEGER
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(INTEGER i)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER MixedReal
   * @param mr BER MixedReal
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(MixedReal mr)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER Null
   * @param Null BER Null
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(Null Null)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER NumericString
   * @param ns BER NumericString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(NumericString ns)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER ObjectDescriptor
   * @param od BER ObjectDescriptor
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(ObjectDescriptor od)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER OctetString
   * @param ostr BER OctetString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(OctetString ostr)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER ObjectIdentifier
   * @param oid BER ObjectIdentifier
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(ObjectIdentifier oid)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER RelativeObjectIdentifier
   * @param ROID BER RelativeObjectIdentifier
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(RelativeObjectIdentifier ROID)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER OpenType
   * @param ot BER OpenType
   * @return open type constraint functor
   */
  protected Object getPrimitive(OpenType ot)
  { return OpenTypeConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER PrintableString
   * @param ps BER PrintableString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(PrintableString ps)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER Sequence
   * @param seq BER Sequence
   * @return collection constraint functor
   */
  protected Object getPrimitive(Sequence seq)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER SequenceOf
   * @param seq BER SequenceOf
   * @return container constraint functor
   */
  protected Object getPrimitive(SequenceOf seq)
  { return ContainerConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER Set
   * @param set BER Set
   * @return collection constraint functor
   */
  protected Object getPrimitive(Set set)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER SetOf
   * @param sof BER SetOf
   * @return container constraint functor
   */
  protected Object getPrimitive(SetOf sof)
  { return ContainerConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER TeletexString
   * @param tt BER TeletexString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(TeletexString tt)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER UniversalString
   * @param us BER UniversalString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(UniversalString us)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER UTCTime
   * @param utc BER UTCTime
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(UTCTime utc)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER UTF8String
   * @param utf BER UTF8String
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(UTF8String utf)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER UTF8String16
   * @param utf BER UTF8String16
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(UTF8String16 utf)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER UTF8String32
   * @param utf BER UTF8String32
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(UTF8String32 utf)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER VideotexString
   * @param vs BER VideotexString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(VideotexString vs)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER VisibleString
   * @param vs BER VisibleString
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(VisibleString vs)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER UnrestrCharacterString
   * @param uchs BER UnrestrCharacterString
   * @return collection constraint functor
   */
  protected Object getPrimitive(UnrestrCharacterString uchs)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER DeferredComponent
   * @param dc BER DeferredComponent
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(DeferredComponent dc)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER AbstractISO8601Time
   * @param iso8601time BER AbstractISO8601Time
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(AbstractISO8601Time iso8601time)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the primitive constraint functor for BER ISO8601String
   * @param iso8601str BER ISO8601String
   * @return default primitive constraint functor
   */
  protected Object getPrimitive(ISO8601String iso8601str)
  { return PrimitiveConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor from BER data.
   * @param data BER data
   * @return constraint primitive functor
   */
  ConstraintCheckerPrimitive primitive(AbstractData data)
  {
    // The cast requires every getPrimitive overload that can be selected here to return a
    // ConstraintCheckerPrimitive, as the static c_primitive singletons do.
    return (ConstraintCheckerPrimitive) data.selectPrimitive(this);
  }
  // Wrapper for the relay extensibility support classes ---------

  /**
   * Gets the constraint primitive functor for large PER BitString
   * @param hbitstr large PER BitString
   * @return constraint primitive functor
   * that ignores constraints for the PER BitString.
   */
  protected Object getPrimitive(HugeBitString hbitstr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER OctetString
   * @param hostr large PER OctetString
   * @return constraint primitive functor
   * that ignores constraints for the PER OctetString.
   */
  protected Object getPrimitive(HugeOctetString hostr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER String
   * @param hstr large PER String
   * @return constraint primitive functor
   * that ignores constraints for the PER String.
   */
  protected Object getPrimitive(HugeString hstr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER BMPString
   * @param hbmpstr large PER BMPString
   * @return constraint primitive functor
   * that ignores constraints for the PER BMPString.
   */
  protected Object getPrimitive(HugeBMPString hbmpstr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER UTF8String16
   * @param hustr large PER UTF8String16
   * @return constraint primitive functor
   * that ignores constraints for the PER UTF8String16.
   */
  protected Object getPrimitive(HugeUTF8String16 hustr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER OpenType
   * @param hot large PER OpenType
   * @return constraint primitive functor
   * that ignores constraints for the PER OpenType.
   */
  protected Object getPrimitive(HugeOpenType hot)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER DeferredComponent
   * @param hdef large PER DeferredComponent
   * @return constraint primitive functor
   * that ignores constraints for the PER DeferredComponent.
   */
  protected Object getPrimitive(HugeDeferredComponent hdef)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER SequenceOf
   * @param hsof large PER SequenceOf
   * @return constraint primitive functor
   * that ignores constraints for the PER SequenceOf.
   */
  protected Object getPrimitive(HugeSequenceOf hsof)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER SetOf
   * @param hsof large PER SetOf
   * @return constraint primitive functor
   * that ignores constraints for the PER SetOf.
   */
  protected Object getPrimitive(HugeSetOf hsof)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER RelaySafeSequence
   * @param hrss large PER RelaySafeSequence
   * @return constraint primitive functor
   */
  protected Object getPrimitive(HugeRelaySafeSequence hrss)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER RelaySafeSet
   * @param hrss large PER RelaySafeSet
   * @return constraint primitive functor
   */
  protected Object getPrimitive(HugeRelaySafeSet hrss)
  { return CollectionConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER RelaySafeChoice
   * @param hrsc large PER RelaySafeChoice
   * @return constraint primitive functor
   */
  protected Object getPrimitive(HugeRelaySafeChoice hrsc)
  { return ChoiceConstraints.c_primitive; }

  // ContainingXXX types -----------

  /**
   * Gets the constraint primitive functor for PER ContainingBitString
   * @param cbstr PER ContainingBitString
   * @return constraint primitive functor
   */
  protected Object getPrimitive(ContainingBitString cbstr)
  { return ContainingConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for PER ContainingOctetString
   * @param costr PER ContainingOctetString
   * @return constraint primitive functor
   */
  protected Object getPrimitive(ContainingOctetString costr)
  { return ContainingConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER ContainingBitString
   * @param hcbstr large PER ContainingBitString
   * @return constraint primitive functor
   * that ignores constraints for the PER ContainingBitString
   */
  protected Object getPrimitive(HugeContainingBitString hcbstr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for large PER ContainingOctetString
   * @param hcostr large PER ContainingOctetString
   * @return constraint primitive functor
   * that ignores constraints for the PER ContainingOctetString
   */
  protected Object getPrimitive(HugeContainingOctetString hcostr)
  { return IgnoreConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for ObjectIdentifierIri
   * @param oidiri ObjectIdentifierIri
   * @return OID-IRI constraint functor
   */
  protected Object getPrimitive(ObjectIdentifierIri oidiri)
  { return OidIriConstraints.c_primitive; }

  /**
   * Gets the constraint primitive functor for RelativeObjectIdentifierIri
   * @param roidiri RelativeObjectIdentifierIri
   * @return OID-IRI constraint functor
   */
  protected Object getPrimitive(RelativeObjectIdentifierIri roidiri)
  { return OidIriConstraints.c_primitive; }

  // Predicate processing ====================

  ConstraintPredicate predicate(Constraints c)
  {
    // The constraint's class picks the matching getPredicate overload. All overloads return static
    // shared singletons, so any state a predicate needs between calls must live on this checker,
    // not on the predicate.
    return c.getPredicate(this);
  }

  // Constraints -------------

  /* Lowest-level types */
  /**
   * Gets the constraint predicate functor for a single-value constraint.
   * @param svc a single-value constraint
   * @return the SingleValueConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(SingleValueConstraint svc)
  { return SingleValueConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a contained constraint.
   * @param cc a contained constraint
   * @return the ContainedConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(ContainedConstraint cc)
  { return ContainedConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a value-range constraint.
   * @param vrc a value-range constraint
   * @return the ValueRangeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(ValueRangeConstraint vrc)
  { return ValueRangeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a time point range constraint.
   * @param trc a time point range constraint
   * @return the TimePointRangeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(TimePointRangeConstraint trc)
  { return TimePointRangeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a duration range constraint.
   * @param drc a duration range constraint
   * @return the DurationRangeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(DurationRangeConstraint drc)
  { return DurationRangeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a recurrence range constraint.
   * @param rrc a recurrence range constraint
   * @return the RecurrenceRangeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(RecurrenceRangeConstraint rrc)
  { return RecurrenceRangeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a permitted-alphabet constraint.
   * @param pac a permitted-alphabet constraint
   * @return the PermittedAlphabetConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(PermittedAlphabetConstraint pac)
  { return PermittedAlphabetConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a size constraint.
   * @param sc a size constraint
   * @return the SizeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(SizeConstraint sc)
  { return SizeConstraintPredicate.c_predicate; }

  /* Higher-level types */
  /**
   * Gets the constraint predicate functor for a compound constraint.
   * @param cc a compound constraint
   * @return the CompoundConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(CompoundConstraint cc)
  { return CompoundConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for an extensible constraint.
   * @param ec an extensible constraint
   * @return the ExtensibleConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(ExtensibleConstraint ec)
  { return ExtensibleConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a single-type constraint.
   * @param stc a single-type constraint
   * @return the SingleTypeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(SingleTypeConstraint stc)
  { return SingleTypeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a multiple-type constraint.
   * @param mtc a multiple-type constraint
   * @return the MultipleTypeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(MultipleTypeConstraint mtc)
  { return MultipleTypeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a type-dependent constraint.
   * @param ccc a type-dependent constraint
   * @return the ConstrainedByConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(ConstrainedByConstraint ccc)
  { return ConstrainedByConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a table constraint.
   * @param tc a table constraint
   * @return the TableConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(TableConstraint tc)
  { return TableConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for an inner-type constraint.
   * @param itc an inner-type constraint
   * @return the InnerTypeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(InnerTypeConstraint itc)
  { return InnerTypeConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a component-relation constraint.
   * @param crc a component-relation constraint
   * @return the ComponentRelationConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(ComponentRelationConstraint crc)
  { return ComponentRelationConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a type constraint.
   * @param tc a type constraint
   * @return the TypeConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(TypeConstraint tc)
  { return TypeConstraintPredicate.c_predicate; }

  /* References */
  /**
   * Gets the constraint predicate functor for a constraint reference.
   * @param ref a constraint reference
   * @return the ConstraintsRefPredicate instance
   */
  // Reference-based
  public ConstraintPredicate getPredicate(ConstraintsRef ref)
  { return ConstraintsRefPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a union of constraints.
   * @param union a union of constraints
   * @return the UnionConstraintPredicate instance
   */
  // Set operations
  public ConstraintPredicate getPredicate(Union union)
  { return UnionConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a multiple union of constraints.
   * @param unions a multiple union of constraints
   * @return the UnionsConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(Unions unions)
  { return UnionsConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for an intersection of constraints.
   * @param intersection intersection of constraints
   * @return the IntersectionConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(Intersection intersection)
  { return IntersectionConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for a multiple intersection of
   * constraints.
   * @param intersections a multiple intersection of constraints
   * @return the IntersectionsConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(Intersections intersections)
  { return IntersectionsConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for an exception of constraints.
   * @param except an exception of constraints
   * @return the ExceptConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(Except except)
  { return ExceptConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for an all-exception of constraints.
   * @param except this constraint represents an All Except ConstraintSpec
   * @return the AllExceptConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(AllExcept except)
  { return AllExceptConstraintPredicate.c_predicate; }

  /* Runtime settings. */
  /**
   * Gets the constraint predicate functor for
   * property settings.
   * @param psc property settings constraint
   * @return the PropertySettingsConstraintPredicate instance
   */
   public ConstraintPredicate getPredicate (PropertySettingsConstraint psc)
  { return PropertySettingsConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for
   * a regular expression pattern constraint.
   * @param pattern pattern constraint
   * @return the PatternConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate (PatternConstraint pattern)
  { return PatternConstraintPredicate.c_predicate; }

  /**
   * Gets the constraint predicate functor for unimplemented constraint.
   * @param uc unimplemented constraint
   * @return the UnimplementedConstraintPredicate instance
   */
  public ConstraintPredicate getPredicate(UnimplementedConstraint uc)
  { return UnimplementedConstraintPredicate.c_predicate; }

  /**
   * Hashtable of REMatcher objects keyed by PatternConstraint object.
   */
  protected Hashtable mRegisteredRematchers;

  /**
   * Gets a REMatcher instance for PatternConstraint.
   * @param pattern PatternConstraint instance
   * @return REMatcher instance required by the PatternConstraint
   */
  REMatcher getMatcher(PatternConstraint pattern)
  {
    // The cache is created lazily on first use and belongs to this checker instance. Each pattern
    // is compiled at most once per checker, not once per value checked.
    if (mRegisteredRematchers == null)
      mRegisteredRematchers = new Hashtable();

    // The key is the PatternConstraint object, so the Hashtable lookup uses its equals and
    // hashCode.
    if (mRegisteredRematchers.containsKey(pattern))
      return (REMatcher) mRegisteredRematchers.get(pattern);
    else
    {
      // The matcher is built from the constraint's regexp dump. Building it is the step the cache
      // avoids repeating.
      REMatcher REm = new REMatcher(pattern.getRegexpDump());
      mRegisteredRematchers.put(pattern, REm);
      return REm;
    }
  }


  // Package-protected ============================

  /**
  * Current scope vector.
  */
  protected Vector mCurrentScope = null;

  /**
   * The scope, relation flag and field reference are instance state shared by all nested checks of
   * one validation. Two validations running at once on the same checker would overwrite each
   * other's values.
   */
  Vector getCurrentScope() { return mCurrentScope; }
  void setCurrentScope(Vector s) { mCurrentScope = s; }

  /**
   * Flag that tracks whether a wrong component relation was encountered.
   */
  protected boolean mIsWrongRelation = false;

  /**
   * Read and written only through these accessors. Nothing in isValid itself sets or clears this
   * flag.
   */
  boolean getIsWrongRelation() { return mIsWrongRelation; }
  void setIsWrongRelation(boolean IsWrongRelation)
  {
     mIsWrongRelation = IsWrongRelation;
  }

  /**
   * Flag set while the excluded operand of an EXCEPT is checked.
   */
  protected boolean mIsExcept = false;

  boolean getIsExcept() { return mIsExcept; }
  void setIsExcept(boolean isExcept) { mIsExcept = isExcept; }

  /**
  * Referenced FieldInfo.
  */
  protected FieldInfo mFieldInfoRef = null;

  FieldInfo getFieldInfoRef() { return mFieldInfoRef; }
  /**
   * Replaces the previously referenced FieldInfo; only the latest value is kept.
   */
  void setFieldInfoRef(FieldInfo fi) { mFieldInfoRef = fi; }
}
