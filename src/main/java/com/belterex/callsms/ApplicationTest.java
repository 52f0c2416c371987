package com.belterex.callsms;

import android.app.Application;
import android.test.ApplicationTestCase;

/**
* <tt>ApplicationTest</tt> class contains code for Junit testing.
*/
public class ApplicationTest extends ApplicationTestCase<Application> {

	/**
	 * Runs the tests against the plain Application class, not a subclass.
	 */
	public ApplicationTest() {
		super(Application.class);
	}
}
