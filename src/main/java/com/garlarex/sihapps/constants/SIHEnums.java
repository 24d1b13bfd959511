/*
 * Groups four plain enums for India regions, user statistics categories, notification types and
 * dashboard modes. None declares fields or methods, so each constant carries only its name and
 * ordinal.
 */
package com.garlarex.sihapps.constants;

public class SIHEnums {

    public enum INDIA_REGION{
        CENTRAL,
        NORTH,
        EAST,
        WEST,
        SOUTH
    }
    public enum USER_STATISTICS_TYPES {
         STUDENT,
         SPOC,
         MINISTRY,
         MENTOR,
         EVALUATOR,
         GUEST,
         STUDENT17
    }

    public enum NOTIFICATION_TYPES {
         EVENT, INFO, CONFIRMATION, TRAINING, FORMS, FORUM,ALL
    }

    public enum DASHBOARD_MODE{
         STUDENT,ADMIN,GENERAL
    }


}
