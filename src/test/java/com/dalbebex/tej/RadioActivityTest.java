/*
 * Runs RadioActivity and StreamingMediaPlayer against a local HTTP server that streams random
 * bytes in two parts: the first at once, the second only after the latch seguir is released or 20
 * seconds pass. Tests release the latch to decide when a download completes. They poll with
 * esperar while draining the main looper, so work posted from the download thread reaches the
 * views. The URL reaches the app through the url_stream preference, and every media source reports
 * a 216,000 ms duration.
 */
package com.dalbebex.tej;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbebex.media.StreamingMediaPlayer;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final CountDownLatch seguir = new CountDownLatch(1);
	/**
	 * Counts requests reaching the server, so the offline test can prove none were made.
	 */
	private final AtomicInteger peticiones = new AtomicInteger();
	/**
	 * Byte sizes of the two parts. The handler reads them on each request, so a test may change
	 * them before streaming starts.
	 */
	private int primeraParte = 200_000;
	private int segundaParte = 1_300_000;
	private HttpServer servidor;
	private String url;

	@Before
	public void iniciarServidor() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build url.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", intercambio -> {
			peticiones.incrementAndGet();
			// A length of 0 makes the response chunked, so its size need not be known in advance.
			intercambio.sendResponseHeaders(200, 0);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(generados(primeraParte));
				// Flushing lets the client receive the first part while the handler blocks on the
				// latch.
				salida.flush();
				if (segundaParte > 0 && seguir.await(20, TimeUnit.SECONDS)) {
					salida.write(generados(segundaParte));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		servidor.start();
		url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url_stream", url).commit();
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(216_000, 0));
	}

	@After
	public void detenerServidor() {
		// The latch is released first so a handler blocked in await can finish before the server
		// stops.
		seguir.countDown();
		servidor.stop(0);
	}

	private static byte[] generados(int cantidad) {
		byte[] datos = new byte[cantidad];
		// Seeding with the size makes the bytes repeatable, so calling generados(20_000) twice
		// gives equal arrays to compare.
		new Random(cantidad).nextBytes(datos);
		return datos;
	}

	private static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// Up to 2000 rounds of 10 ms, about 20 seconds. Each round runs the queued main-looper
		// tasks so posted UI updates land.
		for (int i = 0; i < 2000 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condicion.getAsBoolean());
	}

	private static MediaPlayer reproductor(RadioActivity radio) throws Exception {
		// Reads the activity's private player field by name, so renaming that field breaks these
		// tests.
		Field campo = RadioActivity.class.getDeclaredField("audioStreamer");
		campo.setAccessible(true);
		return ((StreamingMediaPlayer) campo.get(radio)).getMediaPlayer();
	}

	private ActivityController<RadioActivity> transmitir() throws InterruptedException {
		ActivityController<RadioActivity> controlador = Robolectric.buildActivity(RadioActivity.class).setup();
		RadioActivity radio = controlador.get();
		TextView texto = (TextView) radio.findViewById(R.id.txtKbTransmitidos);
		radio.findViewById(R.id.button_stream).performClick();
		// Ready once play is enabled and the first part, 200,000 bytes, is reported as buffered.
		esperar(() -> radio.findViewById(R.id.button_play).isEnabled()
				&& texto.getText().toString().equals("0.20 MBs en b\u00fafer..."));
		return controlador;
	}

	@Test
	public void sinConexionSoloAvisa() {
		// A null active network is what makes the activity see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		radio.findViewById(R.id.button_stream).performClick();
		assertEquals("Necesita una conexi\u00f3n a internet.", ShadowToast.getTextOfLatestToast());
		assertTrue(radio.findViewById(R.id.button_stream).isEnabled());
		assertEquals(0, peticiones.get());
	}

	@Test
	public void transmiteYCargaElAudio() throws Exception {
		RadioActivity radio = transmitir().get();
		// While the second part is held back, the cache file holds exactly the first part.
		assertEquals(200_000, new File(app.getCacheDir(), "descargandoMedia.dat").length());
		assertTrue(reproductor(radio).isPlaying());
		assertFalse(radio.findViewById(R.id.button_stream).isEnabled());
		// Kept so that, once the full 1,500,000 bytes load, the first player can be shown released
		// to END while a newer one plays.
		MediaPlayer primero = reproductor(radio);
		seguir.countDown();
		TextView texto = (TextView) radio.findViewById(R.id.txtKbTransmitidos);
		esperar(() -> texto.getText().toString().startsWith("Audio cargado"));
		assertEquals("Audio cargado: 1 MBs en b\u00fafer.", texto.getText().toString());
		assertTrue(reproductor(radio).isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(primero).getState());
	}

	@Test
	public void playPausaYReanuda() throws Exception {
		RadioActivity radio = transmitir().get();
		ImageButton play = (ImageButton) radio.findViewById(R.id.button_play);
		ProgressBar barra = (ProgressBar) radio.findViewById(R.id.progress_bar);
		play.performClick();
		assertFalse(reproductor(radio).isPlaying());
		assertEquals(R.drawable.button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(reproductor(radio).isPlaying());
		assertEquals(R.drawable.button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
		assertEquals(5, barra.getProgress());
	}

	@Test
	public void anuncioSigueLaPantalla() {
		ActivityController<RadioActivity> controlador = Robolectric.buildActivity(RadioActivity.class).setup();
		LinearLayout anuncios = (LinearLayout) controlador.get().findViewById(R.id.adLayout);
		AdView anuncio = (AdView) anuncios.getChildAt(0);
		controlador.pause().stop().destroy();
		// The stub records loadAd and resume during setup, then pause and destroy; stop adds
		// nothing.
		assertEquals("loadAd resume pause destroy", anuncio.getCalls());
	}

	@Test
	public void cerrarDetieneLaReproduccion() throws Exception {
		ActivityController<RadioActivity> controlador = transmitir();
		controlador.pause().stop();
		// Pausing and stopping alone keep the audio playing. Only after finish does the same pair
		// stop the player.
		assertTrue(reproductor(controlador.get()).isPlaying());
		controlador.restart().resume();
		controlador.get().finish();
		controlador.pause().stop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(reproductor(controlador.get())).getState());
	}

	@Test
	public void girarDetieneYLiberaElReproductor() throws Exception {
		ActivityController<RadioActivity> controlador = transmitir();
		MediaPlayer viejo = reproductor(controlador.get());
		// Recreating destroys the old activity: its player stops at once, and reaches END once the
		// held download is let through.
		controlador.recreate();
		assertFalse(viejo.isPlaying());
		seguir.countDown();
		esperar(() -> shadowOf(viejo).getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void sinReproductorAntesDe120Kb() throws Exception {
		// A first part of 119,999 bytes and no second part. runOneTask then runs one queued main
		// task at a time, so no player may appear at any step until the audio-loaded text shows.
		primeraParte = 119_999;
		segundaParte = 0;
		TextView texto = new TextView(app);
		StreamingMediaPlayer streamer = new StreamingMediaPlayer(app, texto, new ImageButton(app),
				new Button(app), new ProgressBar(app));
		streamer.descargarAudioIncrementar(url);
		while (!texto.getText().toString().startsWith("Audio cargado")) {
			assertNull(streamer.getMediaPlayer());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Audio cargado: 0 MBs en b\u00fafer.", texto.getText().toString());
		assertTrue(streamer.getMediaPlayer().isPlaying());
	}

	@Test
	public void moverArchivoCopiaORechaza() throws Exception {
		StreamingMediaPlayer streamer = new StreamingMediaPlayer(app, null, null, null, null);
		File origen = new File(app.getCacheDir(), "origen.dat");
		File destino = new File(app.getCacheDir(), "destino.dat");
		Files.write(origen.toPath(), generados(20_000));
		Files.write(destino.toPath(), generados(30_000));
		// The 30,000-byte destination is longer than the 20,000-byte source, so equal arrays show
		// it was replaced whole; the source stays in place.
		streamer.moverArchivo(origen, destino);
		assertArrayEquals(generados(20_000), Files.readAllBytes(destino.toPath()));
		assertTrue(origen.exists());
		try {
			// A missing source must throw IOException and leave the destination as it was.
			streamer.moverArchivo(new File(app.getCacheDir(), "falta.dat"), destino);
			fail();
		} catch (IOException esperada) {
			assertArrayEquals(generados(20_000), Files.readAllBytes(destino.toPath()));
		}
	}
}
