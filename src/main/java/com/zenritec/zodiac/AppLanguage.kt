/*
 * Languages the app can show text in: French, Arabic, English.
 */
package com.zenritec.zodiac

enum class AppLanguage { FR, AR, EN }
