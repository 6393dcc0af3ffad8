/*
 * Robolectric checks of the launcher screen: it opens on the Radio tab of three, lists the week's
 * programs by day, starts RadioActivity from its button, opens the station site from both logos
 * and shows a developer dialog from the menu.
 */
package com.dalbebex.tej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Asks the package manager for the launch intent and builds whichever activity it names, so
	 * the tests follow the manifest. setup runs the lifecycle through resume before the activity
	 * is returned.
	 */
	private Activity arrancar() throws Exception {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalbebex.tej");
		Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(clase, lanzador).setup().get();
	}

	@Test
	public void abreConTresPestanasEnRadio() throws Exception {
		Activity actividad = arrancar();
		TabHost tabs = (TabHost) actividad.findViewById(android.R.id.tabhost);
		assertEquals("Radio", tabs.getCurrentTabTag());
		for (String tag : new String[] {"Radio", "Programa", "Somos"}) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
	}

	@Test
	public void programaSemanalConSusDias() throws Exception {
		Activity actividad = arrancar();
		ExpandableListView lista = (ExpandableListView) actividad.findViewById(R.id.list);
		// Seven groups, one per day.
		assertEquals(7, lista.getExpandableListAdapter().getGroupCount());
		// Group 5 is the sixth, Viernes; expanding it puts its three children right after it in
		// the flat list, giving 10 rows.
		lista.expandGroup(5);
		StringBuilder filas = new StringBuilder();
		// getAdapter is the flat adapter that interleaves expanded children with groups, so each
		// index is one visible row.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			filas.append(((TextView) lista.getAdapter().getView(i, null, lista)).getText()).append('|');
		}
		assertEquals(" + Domingos| + Lunes| + Martes| + Mi\u00e9rcoles| + Jueves| + Viernes|"
				+ "  07:00hrs - 08:00hrs > Meditar en Jes\u00fas|  20:00hrs > Rinc\u00f3n Juvenil|"
				+ "  21:00hrs > Comentario de Escuela Sab\u00e1tica| + S\u00e1bados|", filas.toString());
	}

	@Test
	public void botonAbreLaRadio() throws Exception {
		Activity actividad = arrancar();
		actividad.findViewById(R.id.buttonRadio).performClick();
		assertEquals(RadioActivity.class.getName(),
				shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logosAbrenElSitio() throws Exception {
		Activity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		Activity[] actividades = {arrancar(), radio};
		// Index i pairs each activity with its own logo id: botonLogo on the launcher screen and
		// imageButton1 on RadioActivity.
		int[] logos = {R.id.botonLogo, R.id.imageButton1};
		for (int i = 0; i < logos.length; i++) {
			actividades[i].findViewById(logos[i]).performClick();
			Intent intent = shadowOf(actividades[i]).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://www.emisora.example", intent.getDataString());
		}
	}

	@Test
	public void menuMuestraElDesarrollador() throws Exception {
		Activity actividad = arrancar();
		// clickMenuItem is true only if the activity handled the item.
		assertTrue(shadowOf(actividad).clickMenuItem(R.id.MenuDev));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		Spanned texto = (Spanned) ((TextView) shadowOf(dialogo).getView()).getText();
		// The dialog text must hold exactly one link span.
		assertEquals(1, texto.getSpans(0, texto.length(), URLSpan.class).length);
		// An id absent from the menu must fall through as not handled.
		assertFalse(actividad.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
	}
}
