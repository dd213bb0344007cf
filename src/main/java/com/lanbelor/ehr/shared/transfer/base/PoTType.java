/*
 * Enum of transaction purposes used by PurposeOfTransaction; it has one constant.
 */
package com.lanbelor.ehr.shared.transfer.base;

/**
 * Why a transaction is done; the user's assertions are chosen by it.
 */
public enum PoTType
{
	LoadDocument
}
