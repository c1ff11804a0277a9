/*
 * Checks that the manifest's launcher is the start screen, that its button asks for a recording,
 * and that only a RESULT_OK reply moves on to the effects list.
 */
package com.valdalin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartRecordingActivityTest {

	/** The launcher from the manifest records, keeps the screen on cancel, goes on on OK. */
	@Test
	public void launcherRecordsAndGoesToEffectsOnOk() throws Exception {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valdalin.free");
		Activity inicio = Robolectric.buildActivity(
				Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador)
				.setup().get();
		assertTrue(inicio instanceof StartRecordingActivity);
		Button grabar = (Button) inicio.findViewById(R.id.btnRecord);
		// Prints the launcher and button text to the test output; nothing asserts on it.
		System.out.println("Launcher: " + inicio.getClass().getName() + ", button " + grabar.getText());

		ShadowActivity sombra = shadowOf(inicio);
		grabar.performClick();
		Intent pedido = sombra.getNextStartedActivity();
		assertEquals(RecordingActivity.class.getName(), pedido.getComponent().getClassName());

		// Passing the started intent ties the reply to the request code that onActivityResult
		// checks.
		sombra.receiveResult(pedido, Activity.RESULT_CANCELED, pedido);
		assertFalse(inicio.isFinishing());
		// A cancelled take starts nothing and leaves the screen open.
		assertNull(sombra.getNextStartedActivity());

		sombra.receiveResult(pedido, Activity.RESULT_OK, pedido);
		assertEquals(EditActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
		// OK starts the effects list and finishes this screen, so it is not kept under the effects
		// list.
		assertTrue(inicio.isFinishing());
	}
}
