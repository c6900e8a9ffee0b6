/*
 * Opens EvaluationActivity with the id and description of CONST.RESUME, which must already be
 * loaded. The test checks that the field starts with the current description, replaces it,
 * triggers the screen's action, and waits for the screen to finish. It then checks that the
 * server's copy of the résumé carries the new text.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluationActivityTest extends ResumeScreens {

	@Test
	public void savesSelfEvaluation() {
		Intent intent = new Intent().putExtra("PARAM_KEY", CONST.RESUME.getID()).putExtra("PARAM_OTHER", CONST.RESUME.getDescription());
		EvaluationActivity a = open(EvaluationActivity.class, intent);
		assertEquals(CONST.RESUME.getDescription(), text(a, R.id.evaluation));
		type(a, R.id.evaluation, "认真负责，善于沟通。");
		action(a);
		// The screen finishes only after the save has been answered, so the server's copy can be
		// read right after.
		await(a::isFinishing);
		assertEquals("认真负责，善于沟通。", serverResume().getDescription());
	}
}
