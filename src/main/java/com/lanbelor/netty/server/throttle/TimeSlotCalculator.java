/*
 * Decides whether a given moment falls inside configured weekday and hour windows. The constructor
 * consumes the config string one block at a time through addCfg, which fills per-day DayCfg
 * entries and a global list of HourGroup rules via parseHours. isActive first checks the day of
 * week. It then applies that day's own hour groups if the day has any, and the global groups
 * otherwise. The answer is cached for cacheSec seconds, so repeated calls within that window skip
 * the check.
 */
package com.lanbelor.netty.server.throttle;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.joda.time.DateTime;

public class TimeSlotCalculator {

    private static Logger logger = Logger.getLogger(TimeSlotCalculator.class);

    // indexed by Joda day of week (1..7), index 0 is unused
    private DayCfg[] daysActive = new DayCfg[8];
    /**
     * Hour groups used for any active day that has no hour groups of its own.
     */
    private ArrayList<HourGroup> globalActiveHours = new ArrayList<HourGroup>();

    /**
     * Cache window in seconds; zero or less turns caching off.
     */
    private int     cacheSec=0;
    /**
     * Millis of the last real evaluation; it starts at 0, so a first call with a current time
     * always evaluates.
     */
    private long    lastCheck=0;
    private boolean lastResult=false;

    public TimeSlotCalculator(String cfg, int cacheSec) {
        this.cacheSec=cacheSec;
        // The prefix must be exactly "DALL," in upper case; it fills all eight slots, including
        // the unused index 0, so every weekday is active with no day-specific hours.
        if (cfg.startsWith("DALL,")){
            cfg=cfg.substring(5);
            // set ALL days active
            for (int i=0;i<daysActive.length;i++) daysActive[i] = new DayCfg();
        }
        // Each addCfg call returns the remainder after one block, e.g. "D1,D5H+=9" leaves
        // "D5H+=9", then "H+=9", then "".
        while(cfg.length()!=0) {
            cfg=addCfg(cfg);
        }
    }// constructor

    /**
     * Consumes one leading block and returns what follows it. A D block takes one weekday digit (1
     * Monday to 7 Sunday in Joda) plus optional hours up to the next block; a digit of 8 or 9
     * throws ArrayIndexOutOfBoundsException. A leading character other than D or H leaves end at
     * -1, and substring then throws.
     */
    public String addCfg(String cfg) {
        logger.debug("addCfg :"+cfg);
        int end=-1;
        if (cfg.startsWith("D")) {
            cfg=cfg.substring(1);
            end = endLine(cfg);
            String dayStr=cfg.substring(0,end);
            String day=dayStr.substring(0,1);

            // remove first char (the weekday digit)
            dayStr=dayStr.substring(1);

            int d=Integer.parseInt(day);
            daysActive[d]=new DayCfg();
            
            // hours for this day
            if (!dayStr.equals(",")) {
                parseHours(dayStr, daysActive[d].dayActiveHours);
            }
        }
        
        // Only true for an H at the very start of the input; after a D block cfg still begins with
        // the day digit, so that H is handled on the next call.
        if (cfg.startsWith("H")) {
            cfg=cfg.substring(1);
            end = endLine(cfg);            
            
            parseHours(cfg.substring(0,end), globalActiveHours);
        }
        cfg=cfg.substring(end);
        return cfg;
    }

    /**
     * Groups are separated by ';' and conditions within a group by ','; e.g. "+=9,-=12;+=14,-=18"
     * gives two groups of two conditions each.
     */
    private void parseHours(String hourStr, ArrayList<HourGroup> hourGroups) {
        if (hourStr.trim().length()==0) return; // empty h-cfg -> no time restrictions
        // hours are split into groups
        
        String[] groups = hourStr.split(";");
        for (int i=0;i<groups.length;i++) {
            String[] hours = groups[i].split(",");

            HourGroup group=new HourGroup(groups[i]);
            for (int j=0;j<hours.length;j++) {
                group.hours.add(new HourCfg(hours[j]));                        
            }
            hourGroups.add(group);
        }
    }

    public boolean isActive() {
        return isActive(new DateTime());
    }
    /**
     * Compares whole seconds since the last evaluation: with cacheSec 10, a call 9999 ms later
     * computes 9 and gets the cached value, while one 10000 ms later recomputes.
     */
    public boolean isActive(DateTime dt) {
        if (cacheSec>0 && (dt.getMillis()-lastCheck)/1000<cacheSec) {
            logger.info("return cache result :"+lastResult);
            return lastResult;
        }
        else {
            lastResult=check(dt);
            return lastResult;
        }
    }
    private boolean check(DateTime dt) {
        // Set before any return, so both outcomes start a new cache window.
        lastCheck=dt.getMillis();
        // Joda's day of week is 1..7, matching the array slots; null means the day was never
        // configured.
        DayCfg day = daysActive[dt.getDayOfWeek()];
        if (day==null) {
            logger.info("isActive - day '"+dt.getDayOfWeek()+"' is NOT active - return false");
            return false; // no WEEKDAY assigned - stop check
        }
        logger.debug("isActive - day '"+dt.getDayOfWeek()+"' is active");
        // Day-specific groups replace the global ones entirely rather than narrowing them.
        if (day.dayActiveHours.size()>0) {                
            if (checkHourGroup(day.dayActiveHours, dt)){
                logger.info("isActive - day and daysHours are active - return TRUE");
                return true;
            }
            else {
                logger.info("isActive - day is active but daysHours are not active - return FALSE");
                return false;
            }
        }
        else {            
            if (checkHourGroup(globalActiveHours, dt)){
                logger.info("isActive - day and globalHours are active - return TRUE");
                return true;
            }
            else {
                logger.info("isActive - day is active but globalHours are not active - return FALSE");
                return false;
            }
        }
    }          

    /**
     * Groups are ORed: the result is true if any group matches, and also true for an empty list,
     * so no hours configured means the whole day. E.g. at hour 13 with "+=9,-=12;+=14,-=18" both
     * groups fail and the result is false.
     */
    private boolean checkHourGroup(ArrayList<HourGroup> hgs, DateTime dt) {
        if (hgs.size()>0) {
            boolean anyGroupActive=false;
            for (int i=0;i<hgs.size();i++) {
                HourGroup hg=hgs.get(i);
                if (hg.isActive(dt)) anyGroupActive=true;
            }
            if (anyGroupActive==false) return false;
        }
        return true;
    }
    class HourGroup {
        private ArrayList<HourCfg> hours = new ArrayList<HourCfg>();
        private String cfg=null;

        public HourGroup(String cfg) {
            this.cfg=cfg;
        }
        /**
         * Conditions in a group are ANDed: the first failing one returns false, and an empty group
         * matches.
         */
        boolean isActive(DateTime dt) {
            for (int i=0;i<hours.size();i++) {
                HourCfg c=hours.get(i);

                boolean activeI=false;
                if (c.operator.equals("=") && dt.getHourOfDay()==c.hour) activeI=true;
                else if (c.operator.equals("+") && dt.getHourOfDay()>c.hour) activeI=true;
                else if (c.operator.equals("+=") && dt.getHourOfDay()>=c.hour) activeI=true;
                else if (c.operator.equals("-") && dt.getHourOfDay()<c.hour) activeI=true;
                else if (c.operator.equals("-=") && dt.getHourOfDay()<=c.hour) activeI=true;

                logger.debug("is hour active - operator:"+c.operator+", cfgHour :"+c.hour+", actHour :"+dt.getHourOfDay()+", isActive :"+activeI);

                if (activeI == false) return activeI;
            }
            return true;            
        }   
    }        
    class HourCfg {

        int hour;
        String operator;

        /**
         * The two-character operators are tested before "+" and "-" because those prefixes also
         * match them; text with no operator means "=". replaceAll removes every occurrence of the
         * operator, and a non-numeric remainder throws NumberFormatException.
         */
        HourCfg(String cfg) {
            // parse operator
            if (cfg.startsWith("+=")) {
                operator = "+=";
                hour = Integer.parseInt(cfg.replaceAll("\\+=", ""));
            } else if (cfg.startsWith("-=")) {
                operator = "-=";
                hour = Integer.parseInt(cfg.replaceAll("-=", ""));
            } else if (cfg.startsWith("+")) {
                operator = "+";
                hour = Integer.parseInt(cfg.replaceAll("\\+", ""));
            } else if (cfg.startsWith("-")) {
                operator = "-";
                hour = Integer.parseInt(cfg.replaceAll("-", ""));
            } else if (cfg.startsWith("=")) {
                operator = "=";
                hour = Integer.parseInt(cfg.replaceAll("=", ""));
            } else {
                // default
                operator="=";
                hour = Integer.parseInt(cfg);
            }
            logger.debug("create HourTimeSlot - operator:"+operator+", hour :"+hour);
        }
    }
    class DayCfg {
        private ArrayList<HourGroup> dayActiveHours = new ArrayList<HourGroup>();
    }    
 
    // position of the next D, else of the next H, else the end
    private static int endLine(String a) {
        int n = a.indexOf("D");
        if (n==-1) n = a.indexOf("H");
        if (n==-1) n = a.length();
        return n;
    }

    // manual test
    public static void main(String[] args) throws InterruptedException {
        // Reloads log4j.xml every 60 seconds. The config below covers Monday to Friday, hours 9 to
        // 12 or 14 to 18. With a 10-second cache, most of the one-second polls print the cached
        // value.
        DOMConfigurator.configureAndWatch("log4j.xml", 60000);
        
        String cfg="D1,D2,D3,D4,D5H+=9,-=12;+=14,-=18";
        TimeSlotCalculator cal=new TimeSlotCalculator(cfg,10);
        int i=0;
        for (;i<100;i++) {
            System.out.println(cal.isActive());
            Thread.currentThread().sleep(1000);
        }
    }    
  
}
