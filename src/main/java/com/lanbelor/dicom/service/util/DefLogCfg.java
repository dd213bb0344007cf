/*
 * Mutable holder for a logger's level, handler index, console output flag and maximum size,
 * starting from defaults.
 */
package com.lanbelor.dicom.service.util;

import java.util.logging.Level;

/**
 * The config values for a logger instance.
 */
public class DefLogCfg {
        
        private Level level = Level.INFO;
        /**
         * Stays -1 until a handler index is set.
         */
        private int  usedLogHandler = -1;
	private int  maxSize = 32000;
        private boolean printOutput = true;

        /**
         * Sets all values of the log config.
         */
        public void DefDeviceLogCfg(Level lev,int usedLogHandler,boolean printOutput,int maxSize){
                level= lev;
                this.printOutput = printOutput;
                this.maxSize = maxSize;
                this.usedLogHandler = usedLogHandler;
        }
	
        /**
         * Like the four-argument DefDeviceLogCfg, this is a void method, not a constructor, so new
         * DefLogCfg() always starts from the field defaults; this one does nothing.
         */
        public void DefDeviceLogCfg(){
        }
        
	public Level getLevel() {
		return level;
	}
	public void setLevel(Level level) {
		this.level = level;
	}
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public boolean isPrintOutput() {
		return printOutput;
	}
	public void setPrintOutput(boolean printOutput) {
		this.printOutput = printOutput;
	}
        public int getUsedLogHandler() {
                return usedLogHandler;
        }
        public void setUsedLogHandler(int usedLogHandler) {
                this.usedLogHandler = usedLogHandler;
        }

}
