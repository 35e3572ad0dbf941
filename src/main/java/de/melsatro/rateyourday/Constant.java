package de.melsatro.rateyourday;

public class Constant
{
    public static final String SHARED_PREFERENCES           = "alkhemeiarateyourday";   //private preferences data for the app
    public static final String INTENT_CONTENTID             = "contentId";              //id from the intent, opened on app start
    public static final int CONTENTID_OVERVIEW		        = 0;                        //default contentId for starting the app
    public static final int CONTENTID_NOTIFICATION	        = 1;                        //contentId for notification
    public static final int CONTENTID_SETTINGS              = 2;                        //contentId for settings

    public static final String THISDAY_IMPORTANT            = "thisDay_important";      //saved date of important day
    public static final String SAVE_PREFIX_MOOD             = "mood_";
    public static final String SAVE_PREFIX_DAYTEXT          = "text_";
}
