/*
 * Subclasses CiscoApp without adding any members, only attaching an ACRA annotation whose
 * customReportContent limits each crash report to the seven listed fields.
 */
package com.dalralia.android.ciscodcconnect.ui;

import com.dalralia.android.ciscolib.ui.CiscoApp;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "YOUR_FORM_KEY",
		customReportContent = {
				ReportField.APP_VERSION_NAME,
				ReportField.PACKAGE_NAME,
				ReportField.PHONE_MODEL,
				ReportField.BRAND,
				ReportField.ANDROID_VERSION,
				ReportField.CUSTOM_DATA,
				ReportField.STACK_TRACE
		}
	)
public class CiscoDcConnectApp extends CiscoApp {}
