package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

public class StartTest extends AppTestCase {

	@Test
	public void splashCachesTheCatalogueAndOpensWelcomeWithThePresets() throws Exception {
		WelcomeAct welcome = splash();
		assertNotNull(welcome);
		assertNotNull(App.getFamilies(welcome).search("id", "7"));
		assertNotNull(App.getCategories(welcome).search("id", "97"));
		assertNotNull(App.getSubCategories(welcome).search("id", "552"));
		DbAdapter db = new DbAdapter(welcome);
		db.open();
		assertEquals(9, db.countEvents());
		db.close();
		assertTrue(App.isVoiceEnabled(welcome));
	}
}
