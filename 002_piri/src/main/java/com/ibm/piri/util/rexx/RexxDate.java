package com.ibm.piri.util.rexx;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * The <code>RexxDate</code> class represents date objects in a manner similar to REXX.  Various date formats are
 * supported, similar to REXX. This class is also useful when working with dates, such as finding the 
 * week day, the day of the year, etc.
 * 
 * <h4>Example Usage</h4>
 * <p>The following code creates a date object without passing in arguments, which sets the current date.  You may then
 * call various methods which will work off the current date until you reset it.</p>
 * <pre>
 * RexxDate date1 = new RexxDate();
 * System.out.println( "Today is " + date1.getDayOfYear() );
 * </pre>
 *
 * <h4>Referenced By</h4>
 * <p>See the constructor and method sections for information on where this object is used.</p>
 */
public class RexxDate {

	// Constructor methods

	/**
	 * The <code>RexxDate</code> is an empty constructor which allocates a Date object and initializes so that 
	 * it represents the current date.
	 */
	public RexxDate(){
		// The day of year comes from the calendar here, so it is cached; the base is not, and
		// getBase computes it on demand.
		this.diyFlag = true;
		Calendar tempCal= new GregorianCalendar();
		Date currentTime = new Date();
		tempCal.setTime(currentTime);
		this.myDay = tempCal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based; this class keeps months 1 to 12.
		this.myMonth = tempCal.get(Calendar.MONTH) + 1;
		this.myYear = tempCal.get(Calendar.YEAR);
		this.dayInYear = tempCal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The <code>RexxDate</code> constructor with three arguments allocates a Date object and initializes so that 
	 * it represents the date interpreted using USA date format (MM DD YY). The two-digit year is windowed.
	 * @param mm Month.
	 * @param dd Day in the month.
	 * @param yy Year (0 to 99).
	 * @throws InvalidDateException
	 */
	public RexxDate( int mm, int dd, int yy ) throws InvalidDateException{
		this.setDate( mm, dd, yy, 'U' );
	}

	/**
	 * The <code>RexxDate</code> constructor with four arguments allocates a Date object and initializes so that 
	 * it represents the date interpreted using the indicated date format.
	 * @param dateItem1 The first date item to be interpreted (Day, Month or Year depending on the date format).
	 * @param dateItem2 The second date item to be interpreted (Day, Month or Year depending on the date format).
	 * @param dateItem3 The third date item to be interpreted (Day, Month or Year depending on the date format).
	 * @param dateFormat The date format, which can be:
	 * 
	 * <p>'E': The European date format (day, month, two-digit year). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( 1, 1, 2, 'e' )</pre></p>
	 * 
	 * <p>'I': The ISO date format (year, month, day). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( 2002, 1, 1, 'i' )</pre></p>
	 * 
	 * <p>'O': The ordered date format (two-digit year, month, day). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( 2, 1, 1, 'o' )</pre></p>
	 * 
	 * <p>'S': The standard date format (year, month, day). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( 2002, 1, 1, 's' )</pre></p>
	 * 
	 * <p>'U': The USA date format (month, day, two-digit year). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( 1, 1, 2, 'u' )</pre></p>
	 * 
	 * @throws InvalidDateException
	 */
	public RexxDate( int dateItem1, int dateItem2, int dateItem3, char dateFormat ) throws InvalidDateException{
		this.setDate( dateItem1, dateItem2, dateItem3, dateFormat );
	}

	/**
	 * The <code>RexxDate</code> constructor using a two argument format allocates a Date object 
	 * and initializes so that it represents the date provided as a number of days.
	 * @param numOfDays The number of days to be used.
	 * @param dateFormat The date format, which can be:
	 * 
	 * <p>'B': Date is expressed as a base number of days counted from January 1, 0001.</p>
	 * 
	 * <p>'D': Date is expressed as the day number within the current year. For example, January 2 
	 *   would be specified as follows: <pre>RexxDate date = new RexxDate( 2, 'd' )</pre></p>
	 * 
	 * @throws InvalidDateException
	 */
	public RexxDate( int numOfDays, char dateFormat ) throws InvalidDateException{
		this.setDate( numOfDays, dateFormat );
	}

	/**
	 * The <code>RexxDate</code> constructor using a one argument format allocates a Date object 
	 * and initializes so that it represents the date provided.  In this form, the date provided is treated as a string
	 * and it is parsed using USA format, which is "MM/DD/YY".
	 * 
	 * @param dateText A delimited date string using USA date format, which is "MM/DD/YY".
	 * @throws InvalidDateException
	 */
	public RexxDate( String dateText ) throws InvalidDateException{
		this.setDate( dateText, 'U' );
	}

	/**
	 * The <code>RexxDate</code> constructor using a two argument format allocates a Date object 
	 * and initializes so that it represents the date provided.  In this form, the date provided is treated as a string
	 * and it is parsed using the date format provided.
	 * 
	 * @param dateText A string of date values, using the date format indicated.
	 * @param dateFormat The date format, which can be:
	 *          
	 * <p>'B': Date is expressed as a base number of days counted from January 1, 0001.</p>
	 * 
	 * <p>'D': Date is expressed as the day number within the current year. For 
	 *   example, January 2 would be specified as follows: <pre>RexxDate date = new RexxDate( "2", 'd' )</pre></p>
	 * 
	 * <p>'E': The European date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( "01/01/02", 'e' )</pre></p>
	 * 
	 * <p>'I': The ISO date format, delimited by '/', '.' or '-'.
	 *   For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( "2002-01-01", 'i' )</pre></p>
	 * 
	 * <p>'O': The ordered date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( "02/01/01", 'o' )</pre></p>
	 * 
	 * <p>'S': The standard date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( "20020101", 's' )</pre></p>
	 * 
	 * <p>'U': The USA date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( "01/01/02", 'u' )</pre></p>
	 *   
	 * <p>'N': A normal date format, made of three blank-delimited tokens: the day (numeric), the 
	 *   month (three-letter abbreviation) and the year (numeric). For example, 
	 *   January 1, 2002 would be specified as follows: 
	 *   <pre>RexxDate date = new RexxDate( "1 JAN 2002", 'n' )</pre></p>
	 * 
	 * @throws InvalidDateException
	 */
	public RexxDate( String dateText, char dateFormat ) throws InvalidDateException{
		this.setDate( dateText, dateFormat );
	}

	// Begin Public methods to set the date

	/**
	 * Set the date to the date provided for this instance, using USA date format.
	 * @param mm Month.
	 * @param dd Day.
	 * @param yy Year (0 to 99).
	 * @throws InvalidDateException
	 */
	public void set( int mm, int dd, int yy ) throws InvalidDateException{
		this.setDate( mm, dd, yy, 'U' );
	}

	/**
	 * Set the date to the date provided for this instance.
	 * @param dateItem1 The first date item to be interpreted (Day, Month or Year depending on the date format).
	 * @param dateItem2 The second date item to be interpreted (Day, Month or Year depending on the date format).
	 * @param dateItem3 The third date item to be interpreted (Day, Month or Year depending on the date format).
	 * @param dateFormat The date format, which can be:
	 * 
	 * <p>'E': The European date format (day, month, two-digit year). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( 1, 1, 2, 'e' )</pre></p>
	 * 
	 * <p>'I': The ISO date format (year, month, day). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( 2002, 1, 1, 'i' )</pre></p>
	 * 
	 * <p>'O': The ordered date format (two-digit year, month, day). For 
	 *   example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( 2, 1, 1, 'o' )</pre></p>
	 * 
	 * <p>'S': The standard date format (year, month, day). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( 2002, 1, 1, 's' )</pre></p>
	 * 
	 * <p>'U': The USA date format (month, day, two-digit year). For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( 1, 1, 2, 'u' )</pre></p>
	 * 
	 * <p>Two-digit years of the 'E', 'O' and 'U' formats are interpreted using windowing.</p>
	 * 
	 * @throws InvalidDateException
	 */
	public void set( int dateItem1, int dateItem2, int dateItem3, char dateFormat ) throws InvalidDateException{
		this.setDate( dateItem1, dateItem2, dateItem3, dateFormat );
	}

	/**
	 * Set a date for this instance using the two argument format.
	 * @param numOfDays The number of days to be used.
	 * @param dateFormat The date format, which can be:
	 * 
	 * <p>'B': Date is expressed as a base number of days counted from January 1, 0001.</p>
	 * 
	 * <p>'D': Date is expressed as the day number within the current year. For example, January 2 
	 *   would be specified as follows: <pre>date.set( 2, 'd' )</pre></p>
	 * 
	 * @throws InvalidDateException
	 */
	public void set( int numOfDays, char dateFormat ) throws InvalidDateException{
		this.setDate( numOfDays, dateFormat );
	}

	/**
	 * Set a date for this instance using the one argument format which assumes USA date format (MM/DD/YY).
	 * 
	 * @param dateText A delimited date string using USA date format, which is "MM/DD/YY".
	 * @throws InvalidDateException
	 */
	public void set( String dateText ) throws InvalidDateException{
		this.setDate( dateText, 'U' );
	}

	/**
	 * Set a date for this instance using the two argument format which asks for the date format.
	 * 
	 * @param dateText A string of date values, using the date format indicated.
	 * @param dateFormat The date format, which can be:
	 *          
	 * <p>'B': Date is expressed as a base number of days counted from January 1, 0001.</p>
	 * 
	 * <p>'D': Date is expressed as the day number within the current year. For 
	 *   example, January 2 would be specified as follows: <pre>date.set( "2", 'd' )</pre></p>
	 * 
	 * <p>'E': The European date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( "01/01/02", 'e' )</pre></p>
	 * 
	 * <p>'I': The ISO date format, delimited by '/', '.' or '-'.
	 *   For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( "2002-01-01", 'i' )</pre></p>
	 * 
	 * <p>'O': The ordered date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( "02/01/01", 'o' )</pre></p>
	 * 
	 * <p>'S': The standard date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( "20020101", 's' )</pre></p>
	 * 
	 * <p>'U': The USA date format. For example, January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( "01/01/02", 'u' )</pre></p>
	 *   
	 * <p>'N': A normal date format, made of three blank-delimited tokens: the day (numeric), the 
	 *   month (three-letter abbreviation) and the year (numeric). For example, 
	 *   January 1, 2002 would be specified as follows: 
	 *   <pre>date.set( "1 JAN 2002", 'n' )</pre></p>
	 * 
	 * @throws InvalidDateException
	 */
	public void set( String dateText, char dateFormat ) throws InvalidDateException{
		this.setDate( dateText, dateFormat );
	}

	/**
	 * Set the day of this instance, keeping the current month and year.
	 * @param day Day to set.
	 * @throws InvalidDateException
	 */
	public void setDay( int day ) throws InvalidDateException{
		// Goes through the 'S' format so the four-digit year is not windowed again; an invalid day
		// throws InvalidDateException.
		this.setDate( this.myYear, this.myMonth, day, 'S' );
	}

	/**
	 * Set the month of this instance, keeping the current day and year.
	 * @param month Month to set.
	 * @throws InvalidDateException
	 */
	public void setMonth( int month ) throws InvalidDateException{
		this.setDate( this.myYear, month, this.myDay, 'S' );
	}

	/**
	 * Set the year of this instance, keeping the current day and month.
	 * @param year Year to set.
	 * @throws InvalidDateException
	 */
	public void setYear( int year ) throws InvalidDateException{
		this.setDate( year, this.myMonth, this.myDay, 'S' );
	}

	/**
	 * Set a date for this instance using the day number within the current year.
	 * <p>For example, January 1 is 1.</p>
	 * @param days Day number within the current year.
	 * @throws InvalidDateException
	 */
	public void setDays( int days ) throws InvalidDateException{
		this.setDate( days, 'D' );
	}

	/**
	 * Set a date for this instance using a base number of days counted from January 1, 0001.
	 * @param days Number of days being specified.
	 * @throws InvalidDateException
	 */
	public void setBase( int days ) throws InvalidDateException{
		this.setDate( days, 'B' );
	}

	// Begin Public methods which query the date

	/**
	 * Returns the day of this <code>RexxDate</code>.
	 */
	public int getDay(){
		return this.myDay;
	}

	/**
	 * Returns the month of this <code>RexxDate</code>.
	 */
	public int getMonth(){
		return this.myMonth;
	}

	/**
	 * Returns the year of this <code>RexxDate</code>.
	 */
	public int getYear(){
		return this.myYear;
	}

	/**
	 * Returns the base number of days, counted from January 1, 0001.
	 * This is used in various date calculations.
	 */
	public int getBase(){
		if ( ! this.baseFlag ){  // We didn't already calc this earlier -- do it now
			// With no cached base this counts whole days since January 1, 0001 (day 0); days
			// counts both ends, so one is taken off.
			return RexxDate.days( 1, 1, 1, this.myDay, this.myMonth, this.myYear ) - 1;
		}
		else {
			return this.base;
		}
	}

	/**
	 * Returns the day number into this year. For example, Jan. 6 is 6, Jan. 7 is 7, etc.
	 */
	public int getDayOfYear(){
		if ( ! this.diyFlag ){  // We didn't already calc this earlier -- do it now
			return RexxDate.days( 1, 1, this.myYear, this.myDay, this.myMonth, this.myYear );
		}
		else {
			return this.dayInYear;
		}
	}

	/**
	 * Returns the day of the week for this date.
	 */
	public String getWeekDay(){
		// Index 0 is Monday, so the base count is taken to start on a Monday; e.g. base 7 gives
		// weekDays[0], Monday.
		return RexxDate.weekDays[this.getBase() % 7];
	}

	/**
	 * Returns the name of the month of this <code>RexxDate</code>.
	 */
	public String getMonthName(){
		// myMonth must be 1 to 12 here; an unset date (month 0) would index -1 and throw.
		return RexxDate.monthNames[this.myMonth - 1];
	}

	/**
	 * Returns whether this year of this <code>RexxDate</code> is a leap year.
	 */
	public boolean isLeap(){
		return RexxDate.leapYear( this.myYear );
	}

	/*	
	 * Begin internal utility methods used by this class.
	 */

	/**
	 * Set the date from a base number of days or from the day number within the current year.
	 * @param numDays
	 * @param dateFormat
	 * @throws InvalidDateException
	 */
	private void setDate( int numDays, char dateFormat ) throws InvalidDateException{

		int i;

		dateFormat = Character.toUpperCase( dateFormat );

		// Forget values cached by an earlier setting
		this.baseFlag = false;
		this.diyFlag = false;

		switch ( dateFormat ) {
		case 'B': // Base format
			// First guess at the year from 365-day years; it is never too low and can be too high
			// because leap days are ignored, and the next step corrects that.
			this.myYear = numDays / 365 + 1;
			if ( this.myYear == 0 ){
				this.myYear = 1;
			}
			// Day number within the guessed year; e.g. numDays 400 gives year 2 and i = 400 - 366 +
			// 2 = 36, February 5.
			i = numDays - RexxDate.days( 1, 1, 1, 1, 1, this.myYear ) + 2;
			while ( i < 1 && this.myYear > 1 ){
				this.myYear--;
				i = i + ( RexxDate.leapYear( this.myYear ) ? 366 : 365 );
			}
			this.setDateByDay( i );
			this.base = numDays;
			this.baseFlag = true;
			break;
		case 'D': // Days format
			// 'D' always uses the current calendar year, not the year already held.
			this.myYear = Calendar.getInstance().get( Calendar.YEAR );
			this.setDateByDay( numDays );
			this.dayInYear = numDays;
			this.diyFlag = true;
			break;
		default:
			throw new InvalidDateException( "Invalid date format" );
		}
	}

	/**
	 * Set the date via the three components -- day, month, year, depending on the date format
	 * @param dateItem1
	 * @param dateItem2
	 * @param dateItem3
	 * @param dateFormat
	 * @throws InvalidDateException
	 */
	private void setDate( int dateItem1, int dateItem2, int dateItem3, char dateFormat ) throws InvalidDateException{

		// Initial and internal variables
		int dd, mm, yyyy;

		// Valid formats for this method to set the date
		String validDateFormats = "SEIOU";

		// Check for valid date format
		dateFormat = Character.toUpperCase( dateFormat );
		// Rejecting unknown formats here means the default branch of the switch below is reached
		// only by 'U'.
		if ( validDateFormats.indexOf( dateFormat ) == -1 ) {
			throw new InvalidDateException( "Invalid date format" );
		}

		// Forget values cached by an earlier setting
		this.baseFlag = false;
		this.diyFlag = false;
		this.dateWinFlag = false;

		switch ( dateFormat ) {

		case 'S':	// Standard
		case 'I':	// ISO similar to standard
			yyyy = dateItem1;
			mm = dateItem2;
			dd = dateItem3;
			break;

		case 'E':	// European date
			yyyy = dateItem3;
			mm = dateItem2;
			dd = dateItem1;
			break;

		case 'O':	// Ordered date
			yyyy = dateItem1;
			mm = dateItem2;
			dd = dateItem3;
			break;

		case 'U':	// USA date
		default:
			yyyy = dateItem3;
			mm = dateItem1;
			dd = dateItem2;
			break;
		}

		// Two-digit year formats are windowed
		if ( dateFormat != 'S' && dateFormat != 'I' ) {
			if ( yyyy < 0 || yyyy > 99 ) {
				throw new InvalidDateException( "Invalid year: " + yyyy );
			}
			this.dateWinFlag = true;
		}

		// At this point, we have set the day, month and year -- check to see validity
		if ( ! this.isValidDate( yyyy, mm, dd ) ) {
			throw new InvalidDateException( "Invalid date specification: " + dateItem1 + " " + dateItem2 + " " + dateItem3 );
		}
	}

	/**
	 * Set the date based on the format of the input string.
	 * @param dateText
	 * @param dateFormat
	 * @throws InvalidDateException
	 */
	private void setDate( String dateText, char dateFormat ) throws InvalidDateException{

		String dd, mm, yy, parsedDate;	// Data used in conversion
		boolean forceDateCheck;			// False when the date was already set from a day count

		String validDateFormats = "BDSEIOUN";
		int i;

		// Validate the date format
		dateFormat = Character.toUpperCase( dateFormat );
		i = validDateFormats.indexOf( dateFormat );
		if ( i == -1 ) {
			throw new InvalidDateException( "Invalid date format" );
		}

		// Forget values cached by an earlier setting
		this.baseFlag = false;
		this.diyFlag = false;
		this.dateWinFlag = false;

		// Convert the date string into component parts. Currently, the string can have 1 or 3 tokens
		StringTokenizer dateToks = new StringTokenizer( dateText );
		int numDateToks = dateToks.countTokens();

		// Validate the number of tokens based on the date format -- more than 1 is only valid with N format
		if ( dateFormat != 'N' && numDateToks != 1 ) {
			throw new InvalidDateException( "Too many tokens in date: " + dateText );
		}
		if ( dateFormat == 'N' && numDateToks != 3 ) {
			throw new InvalidDateException( "Invalid normal-date format: " + dateText );
		}

		int dateValue;
		dd = Constants.EMPTY_STRING;
		mm = Constants.EMPTY_STRING;
		yy = Constants.EMPTY_STRING;
		forceDateCheck = true;

		if ( numDateToks == 3 ) {							// Normal format date -- day month year
			dd = dateToks.nextToken();
			mm = dateToks.nextToken().toUpperCase();
			// The trailing blank in monthInitials stops a partial match such as "JA"; each entry
			// is 4 characters wide.
			i = monthInitials.indexOf( mm + " " );
			if ( i == -1 ) {
				throw new InvalidDateException( "Invalid month [dateText]: " + mm );
			}
			else {
				i++;
			}
			// e.g. "MAR " is found at 8, raised to 9, and 9 / 4 + 1 gives month 3.
			mm = (( ( i / 4 ) + 1 ) + "" );
			yy = dateToks.nextToken();

		}
		else if ( numDateToks == 1 ) {					// Single token
			dateValue = 0;
			// i still holds the format's index in "BDSEIOUN", so 0 to 2 are B, D and S.
			if ( i >= 0 && i <= 2 ) {   				// BDS formats
				try {
					dateValue = Integer.parseInt( dateText, 10 );
				}
				catch ( NumberFormatException nfe ) {
					throw new InvalidDateException( "Invalid base/standard date: " + dateText );
				}

				// 'S' needs at least yyyymmdd; the day part takes every character after the first
				// six.
				if ( dateFormat == 'S' && dateText.length() < 8 ) {
					throw new InvalidDateException( "Invalid standard date: " + dateText );
				}

				if ( dateValue < 0 ) {
					throw new InvalidDateException( "Invalid base/standard date: " + dateText );
				}

				switch ( dateFormat ) {

				case 'B': // base number of days
					this.myYear = dateValue / 365 + 1;
					if ( this.myYear == 0 ) {
						this.myYear = 1;
					}
					i = dateValue - RexxDate.days( 1, 1, 1, 1, 1, this.myYear ) + 2;
					while ( i < 1 && this.myYear > 1 ) {
						this.myYear--;
						i = i + ( RexxDate.leapYear( this.myYear ) ? 366 : 365 );
					}
					this.setDateByDay( i );
					// B and D have already set every field through setDateByDay, so the string
					// check at the end is skipped.
					forceDateCheck = false;
					this.base = dateValue;
					this.baseFlag = true;
					break;

				case 'D': // day of the current year
					this.myYear = Calendar.getInstance().get( Calendar.YEAR );
					this.setDateByDay( dateValue );
					forceDateCheck = false;
					this.dayInYear = dateValue;
					this.diyFlag = true;
					break;

				case 'S': // Standard date in yyyymmdd format
				default:
					yy = dateText.substring( 0, 4 );
					mm = dateText.substring( 4, 6 );
					dd = dateText.substring( 6 );
				}
			}
			else {

				// The date must be delimited by '/', '.' or '-'
				if ( dateText.indexOf( '/' ) == -1 && 
						dateText.indexOf( '.' ) == -1 && 
						dateText.indexOf( '-' ) == -1
						) {
					throw new InvalidDateException( "Invalid date: " + dateText );
				}
				if ( dateFormat == 'I' ) {
					if ( dateText.length() < 8 ) {
						throw new InvalidDateException( "Invalid ISO-date: " + dateText );
					}
				}
				else {
					// Non-ISO formats must be exactly 8 characters, e.g. "01/01/02", so their
					// years are two digits and are windowed.
					if ( dateText.length() != 8 ) {
						throw new InvalidDateException( "Invalid date length: " + dateText );
					}
					else {
						this.dateWinFlag = true;
					}
				}

				parsedDate = dateText.replace( '/', ' ' ).replace( '.', ' ' ).replace( '-', ' ' );
				StringTokenizer parsedDateToks = new StringTokenizer( parsedDate );
				if ( parsedDateToks.countTokens() != 3 ) {
					throw new InvalidDateException( "Invalid date: " + dateText );
				}
				switch ( dateFormat ) {
				case 'E':
					dd = parsedDateToks.nextToken();
					mm = parsedDateToks.nextToken();
					yy = parsedDateToks.nextToken();
					break;

				case 'I':
					yy = parsedDateToks.nextToken();
					mm = parsedDateToks.nextToken();
					dd = parsedDateToks.nextToken();
					break;

				case 'O':
					yy = parsedDateToks.nextToken();
					mm = parsedDateToks.nextToken();
					dd = parsedDateToks.nextToken();
					break;

				case 'U':
				case 'S':
				default:
					mm = parsedDateToks.nextToken();
					dd = parsedDateToks.nextToken();
					yy = parsedDateToks.nextToken();
				}
			}
		}
		else {
			throw new InvalidDateException( "Invalid date: " + dateText );
		}

		if ( forceDateCheck ) {
			if ( ! this.isValidDate( yy, mm, dd ) ) {
				throw new InvalidDateException( "Invalid date: " + dateText );
			}
		}
	}

	/**
	 * Parse the year, month and day strings into this date, windowing the year if required,
	 * and check that the result is a valid date.
	 * @param yy Year
	 * @param mm Month
	 * @param dd Day
	 * @return Whether this is a valid date
	 */
	private boolean isValidDate( String yy, String mm, String dd ) {

		try {
			this.myYear = Integer.parseInt( yy );
		}
		catch ( NumberFormatException nfe ) {
			return false;
		}
		// The year is rejected at 0 or below unless it is a two-digit year, windowed below.
		if ( this.myYear <= 0 && ! this.dateWinFlag ) {
			return false;
		}

		try {
			this.myMonth = Integer.parseInt( mm );
		}
		catch ( NumberFormatException nfe ) {
			return false;
		}
		if ( this.myMonth < 1 || this.myMonth > 12 ) {
			return false;
		}

		// Windowing runs after the month is stored and before the day check, so February 29 is
		// tested against the expanded year.
		if ( this.dateWinFlag ) {
			this.getWindowedDate();
		}

		try {
			this.myDay = Integer.parseInt( dd );
		}
		catch ( NumberFormatException nfe ) {
			return false;
		}

		return RexxDate.isValidDay( this.myDay, this.myMonth, this.myYear );
	}

	/**
	 * This method checks for the validity of a date asked for by the caller.  For example, if the user
	 *   specifies Nov 31, this will return false.
	 * @param yy Year
	 * @param mm Month
	 * @param dd Day
	 * @return Whether this is a valid date
	 */
	private boolean isValidDate( int yy, int mm, int dd ) {

		// Check the year
		if ( yy <= 0 && ! this.dateWinFlag ) {
			return false;
		}

		// Month must be between January and December
		if ( mm < 1 || mm > 12 ) {
			return false;
		}

		this.myYear = yy;
		this.myMonth = mm;
		this.myDay = dd;

		// Windowing, to expand a two-digit year
		if ( this.dateWinFlag ) {
			this.getWindowedDate();
		}

		// Now, verify that the date is correct
		return RexxDate.isValidDay( this.myDay, this.myMonth, this.myYear );

	}

	/**
	 * Expand a two-digit year into a window of 50 years before and 49 years after the current year
	 */
	private void getWindowedDate() {
		int yearEndWindow, yearEndCentury, yearStartCentury;

		int currentYear = Calendar.getInstance().get( Calendar.YEAR );

		// Two-digit years up to (currentYear + 49) % 100 fall in the century of currentYear + 49;
		// larger ones fall in the century of currentYear - 50. E.g. in 2024: 73 and below give
		// 20xx, 74 and above give 19xx.
		yearEndWindow = currentYear + 49;
		yearEndCentury = yearEndWindow / 100 * 100;
		yearEndWindow = yearEndWindow % 100;
		yearStartCentury = ( currentYear - 50 ) / 100 * 100;

		this.myYear = ( this.myYear >= 0 && this.myYear <= yearEndWindow ) ? 
				yearEndCentury + this.myYear : yearStartCentury + this.myYear;
	}

	/**
	 * Set the month and day from the day number within the current year
	 * @param numDays
	 * @throws InvalidDateException
	 */
	private void setDateByDay( int numDays ) throws InvalidDateException{

		int nbrOfDaysPerYear = 365;

		// Install leap year
		if ( RexxDate.leapYear( this.myYear ) ) {
			// This writes to the shared static table, so days and isValidDay see the value last
			// set here; concurrent use from several threads can interfere.
			RexxDate.monthDays[1] = 29;
			nbrOfDaysPerYear = nbrOfDaysPerYear + 1;

		}
		else {
			RexxDate.monthDays[1] = 28;
		}

		if ( numDays < 1 || numDays > nbrOfDaysPerYear ) {
			throw new InvalidDateException( "Invalid day: " + numDays );
		}

		// Find the month that contains the given day number
		int mmDaysToCount = 0;
		int lastMonthNdx = 0;
		for ( int i = 0; i <= 11; i++ ) {
			// e.g. day 45 in a common year: January uses 31 days, February covers it, giving month
			// 2, day 14.
			if ( mmDaysToCount + RexxDate.monthDays[i] >= numDays ) {
				lastMonthNdx = i;
				break;
			}
			else {
				mmDaysToCount = mmDaysToCount + RexxDate.monthDays[i];
			}
		}

		// Set the month, add one as our reference is 0-based with monthDays array
		this.myMonth = lastMonthNdx + 1;
		this.myDay = numDays - mmDaysToCount;

	}

	/** 
	 * Gets number of days between two dates. Returns 0 if the end year is before the start year
	 * or either date is invalid.
	 * @param sDay
	 * @param sMonth
	 * @param sYear
	 * @param eDay
	 * @param eMonth
	 * @param eYear
	 */
	private static int days( int sDay, int sMonth, int sYear, int eDay, int eMonth, int eYear ) {

		int i, n, d = 0;

		// Check date parms
		if ( eYear < sYear ) {			// End date before start date
			return d;
		}
		if ( sMonth < 1 || sMonth > 12 || eMonth < 1 || eMonth > 12 ) {
			return d;
		}
		if ( ! RexxDate.isValidDay( sDay, sMonth, sYear ) ) {
			return d;
		}
		if ( ! RexxDate.isValidDay( eDay, eMonth, eYear ) ) {
			return d;
		}

		// Months become 0-based for monthDays and sDay counts from zero, so the start day itself
		// is counted as part of the result.
		sMonth--;
		sDay--;
		eMonth--;
		// Full years strictly between the two years; the partial years are added below.
		d = RexxDate.getTotalDays( sYear, eYear );

		if ( sYear != eYear ) {
			// The February length must be reset for each year before that year's months are
			// summed.
			RexxDate.monthDays[1] = RexxDate.leapYear( sYear ) ? 29 : 28;
			d += RexxDate.monthDays[sMonth] - sDay;					// Start year
			for ( i = sMonth + 1; i <= 11; i++ ) {
				d += RexxDate.monthDays[i];
			}
			RexxDate.monthDays[1] = RexxDate.leapYear( eYear ) ? 29 : 28;
			d += eDay;															// End year
			n = eMonth - 1;
			for ( i = 0; i <= n; i++ ) {
				d += RexxDate.monthDays[i];
			}
			return d;

		}

		RexxDate.monthDays[1] = RexxDate.leapYear( sYear ) ? 29 : 28;
		if ( sMonth != eMonth ) {
			d += RexxDate.monthDays[sMonth] - sDay;								// Rest of start month
			for ( i = sMonth + 1; i <= eMonth - 1; i++ ) {
				d += RexxDate.monthDays[i];										// Add mths between
			}
			d += eDay;
			return d;															// Add date in month
		}

		// Same year and month: a plain difference, e.g. the 3rd to the 10th gives 10 - 2 = 8.
		d = eDay - sDay;
		return d; 																// Same month
	}

	/**
	 * Check whether the day is valid for the given month and year
	 * @param day
	 * @param month
	 * @param year
	 * @return Whether the day is valid
	 */
	private static boolean isValidDay( int day, int month, int year ) {
		// Out-of-range months fall back to 31 so this method never indexes outside monthDays.
		int dayMax = ( month >= 1 && month <= 12 ) ? RexxDate.monthDays[month - 1] : 31;

		if ( month == 2 ) {					// February is tricky
			dayMax = RexxDate.leapYear( year ) ? 29 : 28;
		}
		if ( day < 1 || day > dayMax ) {
			return false;
		}
		return true;
	}

	/**
	 * Calculate total number of days in the full years between two years
	 * @param startYear
	 * @param endYear
	 * @return
	 */
	private static int getTotalDays( int startYear, int endYear ) {
		int y, d, i, n, invalidLeaps;

		y = endYear - startYear - 1;  	// Number of years between the start and end dates.
		if ( y < 1 ) {
			return 0;
		}

		d = y * 365;

		// Count the century years in the range that are not leap years
		y = startYear + 1 + 100;
		// Rounds up to the first multiple of 100 after startYear + 1, e.g. startYear 1 gives 100.
		y = y - ( y % 100 );
		invalidLeaps = 0;
		// Only a century with a leap year 4 years on in the range lies between the first and last
		// leap years counted below, e.g. 1900 counts for endYear 1905 but not for 1901.
		for ( i = y; i <= endYear - 5; i = i + 100 ) {
			if ( ! RexxDate.leapYear( i ) ) {
				invalidLeaps++;
			}
		}

		// Find the first and last leap years in the range
		y = -1;
		n = -1;
		for ( i = startYear + 1; i <= endYear - 1; i++ ) {
			if ( RexxDate.leapYear( i ) ) {
				y = i;
				break;
			}
		}

		for ( i = endYear - 1; i >= startYear + 1; i-- ) {
			if ( RexxDate.leapYear( i ) ) {
				n = i;
				break;
			}
		}

		if ( n == -1 && y == -1 ) {								// No years had leap year
			y = 0;
		}
		else {
			if ( n == -1 || y == -1 ) {						// Only one had it
				y = 1;
			}
			else {
				// Assumes leap years every 4 years between the first and last one found; century
				// years counted as non-leap are taken off through invalidLeaps.
				y = ( ( n - y ) / 4 ) + 1;
			}
		}

		return d + ( y - invalidLeaps );
	}

   private static boolean leapYear(int year)
	{
	   if (( year % 4 ) == 0 ) {

			// Century years are leap years only for selected remainders
	   	if (( year % 100 ) == 0 ) { 
	   		// Century years are leap years only when they divide by 400, e.g. 2000 is a leap
	   		// year and 1900 is not.
	   		if(year % 400 != 0) { 
	   			return false; 
	   		}
	   		else { 
	   			return true; 
	   		}
	   	}
	   	else { 
	   		return true; 
	   	}
	   }
	   else { 
	   	return false; 
	   }
	}

   private static String monthInitials = "JAN FEB MAR APR MAY JUN JUL AUG SEP OCT NOV DEC ";
   private static String[] weekDays = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
   private static String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
   /**
    * February is rewritten by setDateByDay and days before each use, so its value depends on the
    * last call.
    */
   private static int monthDays[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

   private int myDay = 0; 
   private int myMonth = 0; 
   private int myYear = 0;
   private int base = 0; 
   private int dayInYear = 0;
   /**
    * The cache flags say whether base and dayInYear are current; each setDate clears them first.
    */
   private boolean baseFlag = false;
   private boolean diyFlag = false;
   /**
    * Set only for two-digit-year formats; it tells isValidDate to expand the year.
    */
   private boolean dateWinFlag = false;

}
