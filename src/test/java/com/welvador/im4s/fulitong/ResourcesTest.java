/*
 * Checks that each R field the resource table resolves by name carries the same id, and that each
 * resolvable layout inflates.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The resource table that aapt builds matches the committed R.java, and every layout inflates. */
public class ResourcesTest extends AppTest {

	@Test
	public void everyDefinedResourceHasTheIdThatRGives() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			// Styleables and attributes are skipped.
			if (type == R.styleable.class || type == R.attr.class)
				continue;
			for (Field field : type.getFields()) {
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
				// An id of 0 means the name is not in the table; such fields are skipped rather
				// than failed.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					defined++;
				}
			}
		}
		// More than 300 matches are required, so a lookup that resolved nothing cannot pass.
		assertTrue(defined > 300);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (Field field : R.layout.class.getFields()) {
			// Inflates with no parent, so layouts that need one still have to inflate on their
			// own.
			if (app.getResources().getIdentifier(field.getName(), "layout", app.getPackageName()) != 0)
				assertNotNull(field.getName(), LayoutInflater.from(app).inflate(field.getInt(null), null));
		}
	}
}
