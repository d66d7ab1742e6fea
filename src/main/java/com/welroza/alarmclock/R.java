package com.welroza.alarmclock;

public final class R {
    public static final class anim {
        public static final int shake=0x7f040000;
    }
    public static final class array {
        public static final int days_of_week=0x7f090000;
        public static final int days_of_week_short=0x7f090001;
        public static final int Shake_Times=0x7f090002;
        public static final int Sensor_Level_value=0x7f090003;
        public static final int Sensor_Level_name=0x7f090004;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010005;
    }
    public static final class color {
        public static final int ampm_off=0x7f070000;
        public static final int ampm_on=0x7f070001;
        public static final int white=0x7f070002;
        public static final int red=0x7f070003;
        public static final int ltgrey=0x7f070004;
    }
    public static final class drawable {
        public static final int animate_circle=0x7f020000;
        public static final int appwidget_clock_dial=0x7f020001;
        public static final int appwidget_clock_hour=0x7f020002;
        public static final int appwidget_clock_minute=0x7f020003;
        public static final int circle0=0x7f020004;
        public static final int circle1=0x7f020005;
        public static final int circle2=0x7f020006;
        public static final int circle3=0x7f020007;
        public static final int clock_dial=0x7f020008;
        public static final int clock_hour=0x7f020009;
        public static final int clock_minute=0x7f02000a;
        public static final int clockdroids_dial=0x7f02000b;
        public static final int clockdroids_hour=0x7f02000c;
        public static final int clockdroids_minute=0x7f02000d;
        public static final int clockgoog_dial=0x7f02000e;
        public static final int clockgoog_hour=0x7f02000f;
        public static final int clockgoog_minute=0x7f020010;
        public static final int ic_launcher_alarmclock=0x7f020011;
        public static final int ic_launcher_alarmclock0=0x7f020012;
        public static final int ic_launcher_alarmclock1=0x7f020013;
        public static final int ic_menu_clock_face=0x7f020014;
        public static final int icon3=0x7f020015;
        public static final int stat_notify_alarm=0x7f020016;
        public static final int vibrate=0x7f020017;
        public static final int vibrate1=0x7f020018;
    }
    public static final class id {
        public static final int root=0x7f0b0000;
        public static final int clockView=0x7f0b0001;
        public static final int hintText=0x7f0b0002;
        public static final int hintImg=0x7f0b0003;
        public static final int silencedText=0x7f0b0004;
        public static final int base_layout=0x7f0b0005;
        public static final int clock_layout=0x7f0b0006;
        public static final int alarms_list=0x7f0b0007;
        public static final int ad=0x7f0b0008;
        public static final int main=0x7f0b0009;
        public static final int digitalClock=0x7f0b000a;
        public static final int timeDisplay=0x7f0b000b;
        public static final int am_pm=0x7f0b000c;
        public static final int am=0x7f0b000d;
        public static final int pm=0x7f0b000e;
        public static final int label=0x7f0b000f;
        public static final int daysOfWeek=0x7f0b0010;
        public static final int alarmButton=0x7f0b0011;
        public static final int clock=0x7f0b0012;
        public static final int instructions=0x7f0b0013;
        public static final int gallery=0x7f0b0014;
    }
    public static final class layout {
        public static final int alarm_alert=0x7f030000;
        public static final int alarm_clock=0x7f030001;
        public static final int alarm_time=0x7f030002;
        public static final int analog_appwidget=0x7f030003;
        public static final int clock_basic_bw=0x7f030004;
        public static final int clock_droids=0x7f030005;
        public static final int clock_googly=0x7f030006;
        public static final int clockpicker=0x7f030007;
        public static final int digital_clock=0x7f030008;
        public static final int status_bar_notifications=0x7f030009;
    }
    public static final class raw {
        public static final int fallbackring=0x7f060000;
        public static final int in_call_alarm=0x7f060001;
    }
    public static final class string {
        public static final int close=0x7f080000;
        public static final int yes=0x7f080001;
        public static final int no=0x7f080002;
        public static final int dialog_air_alreadyon=0x7f080003;
        public static final int dialog_air_turnon=0x7f080004;
        public static final int dialog_air_alreadyoff=0x7f080005;
        public static final int dialog_air_turnoff=0x7f080006;
        public static final int notify=0x7f080007;
        public static final int flymodeOnMsg=0x7f080008;
        public static final int flymodeOffMsg=0x7f080009;
        public static final int flymode=0x7f08000a;
        public static final int snooze=0x7f08000b;
        public static final int snooze_desc=0x7f08000c;
        public static final int app_label=0x7f08000d;
        public static final int company=0x7f08000e;
        public static final int add_alarm=0x7f08000f;
        public static final int delete_alarm=0x7f080010;
        public static final int delete_alarm_confirm=0x7f080011;
        public static final int show_clock=0x7f080012;
        public static final int hide_clock=0x7f080013;
        public static final int label=0x7f080014;
        public static final int default_label=0x7f080015;
        public static final int set_alarm=0x7f080016;
        public static final int enable=0x7f080017;
        public static final int alarm_vibrate=0x7f080018;
        public static final int alarm_repeat=0x7f080019;
        public static final int alarm_shaketimes=0x7f08001a;
        public static final int alarm_sensorlevel=0x7f08001b;
        public static final int alert=0x7f08001c;
        public static final int time=0x7f08001d;
        public static final int alert_title=0x7f08001e;
        public static final int alarm_alert_dismiss_text=0x7f08001f;
        public static final int alarm_alert_alert_silenced=0x7f080020;
        public static final int alarm_alert_snooze_text=0x7f080021;
        public static final int alarm_alert_snooze_set=0x7f080022;
        public static final int alarm_alert_snooze_not_set=0x7f080023;
        public static final int alarm_set=0x7f080024;
        public static final int combiner=0x7f080025;
        public static final int day=0x7f080026;
        public static final int days=0x7f080027;
        public static final int hour=0x7f080028;
        public static final int hours=0x7f080029;
        public static final int and=0x7f08002a;
        public static final int space=0x7f08002b;
        public static final int subminute=0x7f08002c;
        public static final int minute=0x7f08002d;
        public static final int minutes=0x7f08002e;
        public static final int am=0x7f08002f;
        public static final int pm=0x7f080030;
        public static final int every_day=0x7f080031;
        public static final int never=0x7f080032;
        public static final int day_concat=0x7f080033;
        public static final int clock_instructions=0x7f080034;
        public static final int error=0x7f080035;
        public static final int dberror=0x7f080036;
        public static final int analog_gadget=0x7f080037;
        public static final int settings=0x7f080038;
        public static final int alarm_in_silent_mode_title=0x7f080039;
        public static final int alarm_in_silent_mode_summary=0x7f08003a;
        public static final int hintText=0x7f08003b;
        public static final int dismissText=0x7f08003c;
    }
    public static final class style {
        public static final int analogClock=0x7f0a0000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005};
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 5;
    };
    public static final class xml {
        public static final int alarm_prefs=0x7f050000;
        public static final int analog_appwidget=0x7f050001;
        public static final int settings=0x7f050002;
    };
}
