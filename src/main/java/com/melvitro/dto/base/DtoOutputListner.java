/*
 * Receives the DTO layer's log messages at three levels; the SQL traces go to fine.
 */
package com.melvitro.dto.base;

/**
 * Receives the progress messages of the DTO layer.
 */
public interface DtoOutputListner {

	void fine(String msg);

	void info(String msg);

	void warn(String msg);
}
