/*
 * Checks an ISO 8601 string value against the time property settings of a
 * PropertySettingsConstraint. checkPredicate parses the string into a GenericISO8601Value and
 * reads its TimeSettings. It then dispatches on the value's basic kind to checkDate, checkTime,
 * checkDateTime, checkInterval or checkRecInterval, which compare the value's settings with the
 * constraint's settings component by component. A mismatch throws ConstraintCheckerException with
 * a reason. A false result arises only from the midnight checks in checkTime when the checker is
 * in except mode. Interval checks reach the date and time checks through checkSEPoint, which
 * applies them to each start or end point.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

/**
 *  This class is a predicate for the metadata PropertySettingsConstraint 
 *  constraint.
 **/

class PropertySettingsConstraintPredicate extends ConstraintPredicate
{

  /**
   * One shared instance serves every check, since the class declares no fields.
   */
  static ConstraintPredicate c_predicate = 
    new PropertySettingsConstraintPredicate ();

  /**
   * Returns true when the value fits the settings and false only for an unmet midnight setting in
   * except mode; any other contradiction throws. The constraints must be a
   * PropertySettingsConstraint, because they are cast to that type once the string has been
   * parsed.
   */
  boolean checkPredicate (
    ConstraintChecker checker, 
    AbstractData value, 
    TypeInfo typeInfo,
    Constraints constraints)
      throws ConstraintCheckerException
  {
    // Only ISO8601String values carry time settings to compare, so any other value type passes
    // unchecked.
    if (value instanceof ISO8601String == false)
      return true;

    // Parsing into a generic value yields TimeSettings describing which components the string
    // actually contains, and also the start and end points that the interval checks read.
    GenericISO8601Value val = new GenericISO8601Value ();

    try
    { 
      val.setValue (((ISO8601String)value).stringValue ());
    }
    catch (BadTimeFormatException e)
    {
      // A string that does not parse as ISO 8601 surfaces as a constraint-checker exception
      // wrapping the format error.
      throw ConstraintCheckerException.wrapException (e);
    }

    TimeSettings curTs = ((PropertySettingsConstraint)constraints)
      .getTimeSettings ();
    TimeSettings valueTs = val.getTimeSettings ();
    // When isBasicAll is set, any basic kind is admitted, so each branch below accepts the value
    // if its kind matches the constraint's kind or the constraint allows all kinds.
    boolean isAll = curTs.isBasicAll ();

    // The kinds are tested in this order and the first one the value reports decides the branch; a
    // value reporting none of them passes.
    if (valueTs.isBasicDateTime ())
    {
       if (curTs.isBasicDateTime () || isAll)
	 return checkDateTime (
	   curTs, 
	   valueTs, 
	   false,
	   checker.getIsExcept ());

       // A date-time value under a constraint that names another kind is rejected with a message
       // rather than a false result, so the caller learns which kind was refused.
       throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                     (Constraints) null,
	                                     "The value shall not have Date-Time property settings");
    }
    else if (valueTs.isBasicDate ())
    {
       // Date values go through checkDate only, so no time-zone, fraction or midnight rules apply
       // to them.
       if (curTs.isBasicDate () || isAll)
	 return checkDate (curTs, valueTs);

       throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                     (Constraints) null,
	                                     "The value shall not have Date property settings");
    }
    else if (valueTs.isBasicTime ())
    {
       // Time values are checked with isDuration false, so the local-with-difference requirement
       // is enforced in full.
       if (curTs.isBasicTime () || isAll)
	 return checkTime (
	   curTs, 
	   valueTs, 
	   false, 
	   checker.getIsExcept ());

       throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                     (Constraints) null,
	                                     "The value shall not have Time property settings");
    }
    else if (valueTs.isBasicInterval ())
    {
      // Interval and recurring-interval checks also receive the parsed value, because they inspect
      // its start and end points.
      if (curTs.isBasicInterval () || isAll)
        return checkInterval (
        curTs,
        valueTs,
        val,
	checker.getIsExcept ());

       throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "The value shall not have Interval property settings");
    }
    else if (valueTs.isBasicRecurrentInterval ())
    {
      if (curTs.isBasicRecurrentInterval () || isAll)
        return checkRecInterval (
        curTs,
        valueTs,
        val,
	checker.getIsExcept ());

       throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "The value shall not have Recurrent-Interval property settings");
    }

    // A value of none of the listed kinds is not restricted by these settings.
    return true;
  }

  /**
   * Checks the year or century component; it returns true or throws. For a century value, the
   * digit count expected by a large-year constraint is reduced by 2. Example: with a constraint of
   * 6 year digits, a century value must have 4 digits, so a 5-digit century throws "the century
   * component shall have 4 digits".
   */
  boolean checkYear (
    TimeSettings curTs,
    TimeSettings valueTs)
      throws ConstraintCheckerException
  {
    // A constraint allowing any year form skips every year check.
    if (curTs.isYearAll ())
      return true;

    String yearString;
    int yearMinCheck;

    // yearString only names the component in messages. yearMinCheck is subtracted from the
    // constraint's digit count when the value is a century.
    if (valueTs.isDateCentury ())
    {
      yearString = "century";
      yearMinCheck = 2;
    }
    else
    {
      yearString = "year";
      yearMinCheck = 0;
    }

    // Each flag works one way: a form present in the value must be allowed by the constraint, but
    // a form the constraint allows need not appear in the value.
    if (valueTs.isYearBasic () &&
        !curTs.isYearBasic ())
    {
      if (valueTs.isDateCentury ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                      (Constraints) null,
		                              "the century component shall not be in the range 15 to 99");
      } 
      else 
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                      (Constraints) null,
		                              "the year component shall not be in the range 1582 to 9999");
      } 
    }

    // A proleptic year in the value is refused unless the constraint also reports proleptic years.
    if (valueTs.isYearProleptic () &&
        !curTs.isYearProleptic ())
    {
      throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                    (Constraints) null,
			                    "the " + yearString + " component of the time value is in proleptic Gregorian Calendar");
    }

    // A negative year in the value is refused unless the constraint also reports negative years.
    if (valueTs.isYearNegative () &&
        !curTs.isYearNegative ())
    {
      throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                    (Constraints) null,
                                            "the " + yearString + " component of the time value is negative"); 
    }

    // A large year must be allowed by the constraint and must also match its digit count exactly.
    if (valueTs.isYearLarge ()) 
    {
      if (!curTs.isYearLarge ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                      (Constraints) null,
                                    "the " + yearString + " component shall not have " + valueTs.getYearDigits() + " digits");
      }

      // With a year value, yearMinCheck is 0, so a 5-digit constraint accepts only 5-digit years.
      // With a century value it is 2, so the same constraint wants 3 digits.
      if (valueTs.getYearDigits () != curTs.getYearDigits () - yearMinCheck)
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
			                      (Constraints) null,
                                              "the " + yearString + " component shall have " + (curTs.getYearDigits () - yearMinCheck) + " digits");
      }
    }

    return true;
  } 

  /**
   * Checks date settings in three steps: the century versus year distinction, the year itself
   * through checkYear, and then which components (week, week day, month, month day, day of year,
   * or year alone) the value must or must not have. It returns true or throws.
   */
  boolean checkDate (
    TimeSettings curTs,
    TimeSettings valueTs)
      throws ConstraintCheckerException
  {
    // A century constraint requires a century value. A century value under a non-century
    // constraint is allowed only when the constraint accepts all date forms.
    if (curTs.isDateCentury ())
    {
      if (!valueTs.isDateCentury ())
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                              (Constraints) null,
                                              "expected the century component only");
    }
    else if (valueTs.isDateCentury () &&
             !curTs.isDateAll ())
    {
      throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                            (Constraints) null,
                                            "the year component shall not be century");
    }

    // The year checks run even when all date forms are allowed, since isDateAll is tested only
    // afterwards. checkYear either returns true or throws, so its result is not kept.
    checkYear (
      curTs,
      valueTs);

    if (curTs.isDateAll ())
      return true;

    // Only the first matching constraint form is applied. In each pair the form with a day is
    // tested before the shorter one, so a constraint reporting both is held to the longer form.
    if (curTs.isDateYearWeekDay ())
    {
      if (!valueTs.isDateYearWeek ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the week component");
      }
      else if (!valueTs.isDateYearWeekDay ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the day component");
      }
    }
    else if (curTs.isDateYearWeek ())
    {
      if (!valueTs.isDateYearWeek ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the week component");
      }
      else if (valueTs.isDateYearWeekDay ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall not contain the day component");
      }
    }
    else if (curTs.isDateYearMonthDay ())
    {
      // Month-day constraints first require the month so that the message names the missing part:
      // a value of year and month alone fails on the day.
      if (!valueTs.isDateYearMonth ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the month component");
      }
      else if (!valueTs.isDateYearMonthDay ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the day component");
      }
    }
    else if (curTs.isDateYearMonth ())
    {
      if (!valueTs.isDateYearMonth ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the month component");
      }
      else if (valueTs.isDateYearMonthDay ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall not contain the day component");
      }
    }
    else if (curTs.isDateYearDay ())
    {
      // The day-of-year form requires the value to report year-day and to report neither the
      // week-day nor the month-day form.
      if (!valueTs.isDateYearDay () ||
          valueTs.isDateYearWeekDay () ||
          valueTs.isDateYearMonthDay ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall have the day of the year component (3 digits)");
      }
    }
    else if (curTs.isDateYear ())
    {
      // Year-only constraints reject any week, month or day component.
      if (valueTs.isDateYearWeek () ||
          valueTs.isDateYearMonth () ||
          valueTs.isDateYearDay ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the value shall contain the year component only");
      }
    }

    return true;
  }
 
  /**
   * Checks time-of-day settings in three groups: components and fractional digits, time-zone form,
   * and midnight representation. isDuration relaxes only the local-with-difference requirement.
   * isExcept turns a value lacking the required midnight form into a false result instead of a
   * pass.
   */
  boolean checkTime (
    TimeSettings curTs,
    TimeSettings valueTs,
    boolean isDuration,
    boolean isExcept)
      throws ConstraintCheckerException
  {

    // Component and fraction checks are skipped when the constraint allows all time forms. The
    // time-zone and midnight checks still apply.
    if (!curTs.isTimeAll ())
    {
      // As in checkDate, the longest form comes first. Hour-minute-second requires both minute and
      // second, hour-minute forbids seconds, and hour alone forbids minutes.
      if (curTs.isTimeHourMinuteSecond ())
      {
        if (!valueTs.isTimeHourMinute ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall contain the minute component");
        }
        else if (!valueTs.isTimeHourMinuteSecond ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall contain the second component");
        }
      }
      else if (curTs.isTimeHourMinute ())
      {
        if (!valueTs.isTimeHourMinute ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall contain the minute component");
        }
        else if (valueTs.isTimeHourMinuteSecond ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall not contain the second component");
        }
      }
      else if (curTs.isTimeHour ())
      {
        if (valueTs.isTimeHourMinute ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall contain the hour component of the Time only");
        }
      }

      // The fraction must match exactly. Example: a constraint of 3 fractional digits rejects a
      // value with 2 digits as well as a value with no fraction.
      if (curTs.isTimeFraction ())
      {
        int digits = curTs.getTimeDigits ();

        if (!valueTs.isTimeFraction () ||
             digits != valueTs.getTimeDigits ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                                (Constraints) null,
                                                "expected " + digits + " fractional digits");
        }
      }
    }

    // The local, UTC and local-with-difference tests are separate ifs, so a constraint reporting
    // more than one form imposes each of them.
    if (!curTs.isTimeLocalAll ())
    {
      if (curTs.isTimeLocal ())
      {
        if (!valueTs.isTimeLocal ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall specify local time only");
        }
      }

      if (curTs.isTimeUTC ())
      {
        if (!valueTs.isTimeUTC ())
        {
          throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall specify UTC time only");
        }
      }

      if (curTs.isTimeLocalAndDifference ())
      {           
        if (!valueTs.isTimeLocalAndDifference ())
        {
          // checkSEPoint passes true here only for the end point of a start-end interval, so that
          // point may omit the difference from UTC.
          if (!isDuration)
          {
            throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                                  (Constraints) null,
                                                 "the value shall specify local time with the difference from UTC");
          }
        }
      }
    }

    // The opposite midnight form always throws. A value with no midnight form passes normally, but
    // in except mode it yields false.
    if (curTs.isMidnightStart ())
    {
      if (valueTs.isMidnightEnd ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                              (Constraints) null,
                                              "the value shall represent midnight at the start of a day");
      }
      else if (isExcept && !valueTs.isMidnightStart ())
      {
        return false;
      }
    }
     
    // This mirrors the start-of-day rule: a start-of-day midnight throws, and a value lacking the
    // end-of-day form yields false in except mode.
    if (curTs.isMidnightEnd ())
    {
      if (valueTs.isMidnightStart ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                              (Constraints) null,
                                              "the value shall represent midnight at the end of a day");
      }
      else if (isExcept && !valueTs.isMidnightEnd ())
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Runs the date checks, which can only throw, and then the time checks. It returns false only
   * when checkTime does.
   */
  boolean checkDateTime (
    TimeSettings curTs,
    TimeSettings valueTs,
    boolean isDuration,
    boolean isExcept)
       throws ConstraintCheckerException
  {
    //check date
    checkDate (
       curTs,
       valueTs);

    //check time
    if (!checkTime (
       curTs,
       valueTs,
       isDuration,
       isExcept ))
      return false;

    return true;
  }

  /**
   * Checks the interval kind (start-end, start-duration, duration-end or pure duration) against
   * the constraint, then each time point present through checkSEPoint. It returns true or throws.
   */
  boolean checkInterval (
    TimeSettings curTs,
    TimeSettings valueTs,
    GenericISO8601Value value,
    boolean isExcept)
       throws ConstraintCheckerException
  {
    // isIntervalTypeAll admits any interval kind, in the same way isBasicAll does at the top
    // level.
    boolean isAll = curTs.isIntervalTypeAll ();

    if (valueTs.isIntervalTypeStartEnd ())
    {
      if (curTs.isIntervalTypeStartEnd () ||
           isAll)
      {
                               
          // check start and end points                                            
          ISO8601TimeInterface time1           = value.getTime1 ();                 
          ISO8601TimeInterface time2           = value.getTime2 ();                 
                                                                                    
          // When the constraint allows any point kind, the two points must still share the same
          // time properties, as judged by compareInstantSetting.
          if (curTs.isSEPointAll ())                                               
          {                                                                           
            TimeSettings settings      = time1.getTimeSettings ();                    
            TimeSettings endPointTS    = time2.getTimeSettings ();                   
            if ( settings.compareInstantSetting (endPointTS) == false)               
            {                                                                        
              throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                                     (Constraints) null,             
                                                     "the start and end points of the interval value shall have the same time properties");
            }                                                                        
          }


          //check whether the start point is in chronological order relative to the end point
          if (compareTimePoints(time1, time2) == false)
          {
            // compareTimePoints returns true for equal points, so only an end point strictly
            // before the start point is rejected here. This check runs before the per-point
            // checks.
            throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint,
                                                 (Constraints) null,
                                                 "The start point in the interval value must chronologically precede the end point"); 
          }
          // The start point is checked with isSecond false and the end point with true, which
          // relaxes only the end point's local-with-difference requirement in checkTime.
          checkSEPoint (
            curTs,
            time1.getTimeSettings (),
            false,
            isExcept);

          checkSEPoint (
            curTs,
            time2.getTimeSettings (),
            true,
            isExcept);
      }
      else
      {                                                                          
         throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,                   
                                               "the value shall not have Start and End time points");
      }                                                                          
    }                                                                            
    else if (valueTs.isIntervalTypeStartDuration ())                             
    {                                                                            
      if (curTs.isIntervalTypeStartDuration () || isAll)                       
      {                                                                          

         // A start-duration interval has only a start point; the duration part is not checked
         // against any settings.
         ISO8601TimeInterface time1           = value.getTime1 ();               

         checkSEPoint (                                                          
           curTs,                                                                
           time1.getTimeSettings (),                                             
           false, 
           isExcept );                                                           
      }
      else
      {                                                                        
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                              (Constraints) null,               
                                              "the value shall not have Start time point and Duration");
      }
    }
    else if (valueTs.isIntervalTypeDurationEnd ())
    {           
      if (curTs.isIntervalTypeDurationEnd () ||
          isAll)
      {
        // A duration-end interval has only an end point, and it is checked with isSecond false.
        // Unlike the end of a start-end interval, it must carry the difference from UTC when the
        // constraint asks for it.
        ISO8601TimeInterface time2           = value.getTime2 ();
        checkSEPoint (
          curTs,
          time2.getTimeSettings (),
          false,
          isExcept);
      }
      else
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
	                                      (Constraints) null,
	                                      "the value shall not have Duration and End time point");
      }
    }
    else if (valueTs.isIntervalTypeDuration ())
    {           
      // A pure duration has no time points, so only its kind is checked.
      if (!(curTs.isIntervalTypeDuration () || isAll))
      {
         throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall not be Duration");
      }
    }

    return true;
  }

  /**
   * Checks the recurrence count, then the interval part through checkInterval. If the constraint
   * reports neither the unlimited form nor the digits form, the recurrence is not checked.
   */
  boolean checkRecInterval (
    TimeSettings curTs,
    TimeSettings valueTs,
    GenericISO8601Value value,
    boolean isExcept)
       throws ConstraintCheckerException
  {
    if (curTs.isRecurrenceUnlimited ())
    {
      if (!valueTs.isRecurrenceUnlimited ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the recurring interval shall not contain recurrence digits because the 'Recurrence' property setting is 'Unlimited'");
      }
    }
    else if (curTs.isRecurrenceDigits ())
    {
      // The digit count must match exactly. Example: a constraint of 2 digits rejects a value with
      // 1 or 3 recurrence digits, and also one marked unlimited.
      int settingDigits = curTs.getRecurrenceDigits ();
      if (!valueTs.isRecurrenceDigits () ||
          settingDigits != valueTs.getRecurrenceDigits ())
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                             (Constraints) null,
                                             "the number of recurrences component shall have " + settingDigits + " digit(s)");
      }
    }

    checkInterval (
      curTs,
      valueTs,
      value,
      isExcept);

    return true;
  }


  /**
   * Checks one interval point. Its basic kind (date, date-time or time) must be allowed by the
   * constraint's point kinds, and the matching date, date-time or time check then runs against the
   * same constraint settings. isSecond is forwarded as isDuration. A point of any other kind
   * passes.
   */
  boolean checkSEPoint (
    TimeSettings curTs,
    TimeSettings valueTs,
    boolean isSecond,
    boolean isExcept)
       throws ConstraintCheckerException
  {
    if (valueTs.isBasicDate ())
    {
      if (curTs.isSEPointDate () ||
          curTs.isSEPointAll ())
      {
        checkDate (
           curTs,
           valueTs);
      }
      else
      {
         throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint,
                                              (Constraints) null,
                                              "the value shall not have only Date property setting");
      }
    }
    else if (valueTs.isBasicDateTime ())
    {
      if (curTs.isSEPointDateTime () ||
          curTs.isSEPointAll ())
      {
        checkDateTime(
           curTs,
           valueTs,
           isSecond,
           isExcept );
      }
      else
      {
         throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                               (Constraints) null,
                                               "the value shall not have Date-Time property setting");
      }
    }
    else if (valueTs.isBasicTime ())
    {
      if (curTs.isSEPointTime () ||
          curTs.isSEPointAll ())
      {
        checkTime (
           curTs,
           valueTs,
           isSecond,
           isExcept );
      }
      else
      {
        throw new ConstraintCheckerException (ExceptionDescriptor._property_settings_constraint,
                                              (Constraints) null,
                                              "the value shall not have Time property setting");
      }
    }
 
    return true;
  }

  /**
   * Three-way comparison returning -1, 0 or 1, so that compareTimePoints can stop at the first
   * field that differs.
   */
  int compare(int a, int b)
  {
    if ((a < b))
      return (-1);
    else if (a > b)
      return (1);
    else
      return(0);

  }

  // compares the time components in order of significance;
  // equal time points are considered ordered
  boolean compareTimePoints (ISO8601TimeInterface time1, ISO8601TimeInterface time2)
  {
    // Fields are compared by index 1 through 9, then 11, then 14; indexes 10, 12 and 13 take no
    // part. Example: if index 1 is equal in both points and index 2 is 3 in time1 and 5 in time2,
    // the result is true and later fields are not read.
    int  cmp;

    if ((cmp = compare(time1.get (1),
                       time2.get (1))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (2),
                       time2.get (2))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (3),
                       time2.get (3))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (4),
                       time2.get (4))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (5),
                       time2.get (5))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (6),
                       time2.get (6))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (7),
                       time2.get (7))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (8),
                       time2.get (8))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (9),
                       time2.get (9))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (11),
                       time2.get (11))) != 0)
      return (cmp < 0);

    if ((cmp = compare(time1.get (14),
                       time2.get (14))) != 0)
      return (cmp < 0);

    return true;
  }
                                                                            
                                                                            
}
