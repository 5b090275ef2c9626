/*
 * Language and region codes for log message text, one constant per locale.
 */
package com.melrotra.dp.xsb.persistence.dto;

public enum LogMessageLangType {
	EN_US,
	ES_ES,
	FR_FR,
	IT_IT,
	JA_JP,
	PT_BR,
	DE_DE,
	ZH_CN,
	ZH_TW
}
