/*
 * Holds app-wide string keys and codes. They cover the names of the call-duration display formats,
 * the keys for group and filter names, the eight date-range selection codes, and a template of UI
 * labels for translation. Every field is static but not final, so callers read each value from
 * this class at runtime instead of having it inlined into their own code, and any class can
 * reassign it.
 */
package com.alsaria.calls.utils;

/**
 * Constants that are used in whole application.
 */
public class Constants {
	// call record format preferences
	public static String DISPLAY_FORMAT_HH_MM_SS = "hh:mm:ss";
	/**
	 * The three display-format names are plain text values, so a stored format preference matches
	 * one of them only through string equality, not reference identity.
	 */
	public static String DISPLAY_FORMAT_MINUTES = "minutes";
	/**
	 * Compared as text like the two formats above; case and spelling must match exactly, since
	 * "seconds" and "Seconds" are different values.
	 */
	public static String DISPLAY_FORMAT_SECONDS = "seconds";

	// call - group /filter
	public static String GROUP_NAME = "group_name";
	/**
	 * GROUP_NAME and FILTER_NAME are key strings, so the same key text must be used wherever a
	 * group or filter name is written and later read back.
	 */
	public static String FILTER_NAME = "filter_name";

	// start and end date for show calls

	public static String TODAY_SELETED = "0";
	/**
	 * The date-range codes are the decimal digit strings "0" through "7", one per choice and in
	 * consecutive order, with TODAY_SELETED as "0" above. Because they are Strings, matching a
	 * stored code needs equals, and parsing any of them with Integer.parseInt gives its position
	 * from 0 to 7.
	 */
	public static String YESTERDAY_SELETED = "1";
	public static String THIS_WEEK_SELETED = "2";
	public static String LAST_WEEK_SELETED = "3";
	/**
	 * "4" selects the current month, counting on from the week choices "2" and "3" above.
	 */
	public static String THIS_MONTH_SELETED = "4";
	public static String LAST_MONTH_SELETED = "5";
	public static String DAY_OF_MONTH_SELETED = "6";
	/**
	 * "7", the custom range, is the highest code, so a code outside "0" to "7" matches none of
	 * these fields.
	 */
	public static String CUSTOM_RANGE_SELETED = "7";

	/**
	 * Builds one newline-separated text from lines of the form "English label = " with nothing
	 * after the equals sign, so a translator fills in each right-hand side. Some labels appear
	 * more than once, for example "Settings = " and "Disclaimer = ". Spacing before the equals
	 * sign varies, as with "Longest = " and "Longest  = ", so an exact line comparison treats
	 * those as distinct lines. Because the whole value is joined with +, every line, including the
	 * last, ends in "\n".
	 */
	public static String TRANSLATION = "Language name = \n" + "My Call Duration  = \n" + "Calls  = \n"
			+ "Missed  = \n" + "Total Usage  = \n" + "Call Usage  = \n" + "Top Callers  = \n" + "Dialer  = \n"
			+ "Contact Search  = \n" + "My Call Duration  = \n" + "Total Incoming    = \n" + "Total Outgoing    = \n"
			+ "Total Duration  = \n" + "Incoming  = \n" + "Outgoing  = \n" + "Missed  = \n" + "Total = \n" + "All  = \n"
			+ "Loading...  = \n" + "In  = \n" + "Out  = \n" + "Received  = \n" + "Sent  = \n" + "Call Summary  = \n"
			+ "SMS Summary  = \n" + "From  = \n" + "To  = \n" + "Count  = \n" + "Duration  = \n"
			+ "quota usage  = \n" + "Collecting your call details...  = \n" + "Click to Search  = \n" + "Name  = \n"
			+ "Start Date  = \n" + "End Date  = \n" + "Error!  = \n" + "OK  = \n"
			+ "Start date should be less than End date!  = \n" + "No data found  = \n"
			+ "My Bill Plan Start Date  = \n" + "OFF  = \n" + "ON  = \n" + "Plan start date, quota, pulse rate etc.  = \n"
			+ "My Bill Plan Pulse Rate (in seconds- Default is 60 seconds) = \n" + "My Billing Plan = \n"
			+ "Pulse Rate = \n" + "General = \n" + "Call Duration Display Format = \n" + "Call Quota = \n"
			+ "Your plan monthly call quota = \n" + "Quota Time = \n" + "Your Quota time (minutes/seconds) = \n"
			+ "Per Pulse Amount = \n" + "SMS Quota = \n" + "Monthly SMS quota = \n" + "Summary Display = \n"
			+ "Cancel = \n" + "Filter (exclude) = \n" + "Group (include) = \n" + "Phone Numbers Filtered = \n"
			+ "Group(included) = \n" + "Filtered(excluded) = \n" + "Gray = \n" + "Select Theme = \n"
			+ "Rate Application = \n" + "Share Feedback = \n" + "Request New Feature = \n" + "Disclaimer = \n"
			+ "More Apps from Sample Studio = \n" + "Ask Queries  = \n" + "Share with Friends = \n"
			+ "Per Second = \n" + "Per Minute = \n" + "Seconds = \n" + "Minutes = \n"
	
			+ "Call Summary = \n" + "SMS Summary = \n"
			+ "Gray = \n" + "Green = \n" + "Blue = \n" + "Gold = \n" + "Black = \n" + "Pink = \n"
			+ "Orange = \n" + "Purple = \n" + "Red = \n" + "Deep Purple = \n" + "Indigo = \n" + "Light Blue = \n" 
			+"Cyan = \n" + "Teal = \n" + "Light Green = \n" + "Lime = \n" + "Yellow = \n" + "Amber = \n" + "Deep Orange = \n" + 
			"Brown = \n" + "Grey = \n" + "Blue Grey = \n"
			
			+ "Search = \n" + "Add Group = \n"
			+ "Settings = \n" + "See Summary = \n" + "Show/Hide Summary Table = \n" + "Share = \n" + "Sort = \n"
			+ "Max duration First ( Descending) = \n" + "Sort by alphabet (Descending) = \n" + "Sort by last call   = \n"
			+ "Min duration First (Ascending) = \n" + "Sort by alphabet (Ascending) = \n" + "Sort by first call   = \n"
			+ "Home = \n" + "Call Details = \n" + "Amazing Facts = \n" + "ISD/STD/Local Settings = \n"
			+ "ISD/STD/Local Summary = \n" + "ISD/STD/Local Details = \n" + "Group Settings = \n"
			+ "Filter Group Details = \n" + "Filter Settings = \n" + "Filter Details = \n"
			+ "Today/This Week/Monthly View = \n" + "Settings = \n" + "Backup/Restore Call = \n"
			+ "Password(PIN) = \n" + "Rename SIM = \n" + "Download Ad free Version = \n"
			+ "Browser with PIN(Password) Lock = \n" + "Album Manager = \n" + "Contact Us = \n"
			+ "Send Your Language Translation = \n" + "Disclaimer = \n" 
			+ "Open navigation drawer = \n" + "Close navigation drawer = \n"
			+ "Local = \n" + "STD = \n" + "ISD = \n" + "Include = \n" + "Exclude = \n"
			+ "No Filter = \n"
			+ "Longest = \n" + "Shortest   = \n" + "Longest  = \n" + "Shortest  = \n"
			+ "Rejected = \n" + "Group Name = \n" + "Filter Name = \n"
			+ "Enter Name = \n" + "Enter STD Call limit = \n" + "Enter ISD Call limit = \n" + "Enter Local Call limit = \n"
			+ "Share App with Friends = \n" + "Select Your Date Range = \n"
			+ "Every Month Start Date = \n" + "Select Day = \n"
			+ "Longest Incoming Call = \n" + "Longest Outgoing Call = \n" + "You Talked with him/her Most = \n"
			+ "Sum of outgoing call Duration = \n" + "You Called him/her most  = \n" + "Total outgoing call count = \n"
			+ "He/She Talked with you Most = \n" + "Sum of incoming call Duration = \n" + "He/She Called you Most = \n"
			+ "Total incoming call Count = \n" + "You both Talked Most  = \n"
			+ "Sum of Incoming + Outgoing Call Duration = \n" + "Amazing Call Facts = \n" + "Save = \n" + "People = \n"
			+ "Group Summary = \n" + "Filter Summary = \n" + "Group = \n" + "Filter = \n" + "Call Type = \n"
			+ "Click here to Add Group Member = \n" + "Create Group = \n" + "Create Filter = \n"
			+ "Friends = \n" + "Family = \n" + "Clients = \n" + "Coworker = \n" + "International Calls = \n"
			+ "Toll Free = \n" + "Please Select = \n" + "Backup(Export) To = \n" + "Restore(Import) From = \n"
			+ "XML File = \n" + "XLS File = \n" + "Google Drive = \n" + "Start = \n" + "sec/call = \n"
			+ "Add Member = \n" + "Group  = \n" + "Filter = \n" + "Local limit = \n" + "STD limit = \n" + "ISD limit = \n"
			+"This feature is under development. Kindly wait for few more days. Thanks = \n"
			
			+ "Today = \n" + "Yesterday = \n" 
			+ "This Week = \n" + "Last Week = \n" 
			+ "This Month = \n" + "Last Month = \n" 
			+ "Day of Month = \n" + "My Range = \n"
			
			+ "All = \n" + "STD = \n" + "ISD = \n" + "Local = \n"
			 
			;

}
