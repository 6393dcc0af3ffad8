package com.dalbebex.tej;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalbebex.media.StreamingMediaPlayer;

import java.io.IOException;

public class RadioActivity extends Activity {

	/**
	 * Objetos para manejar la publicidad
	 */
	private AdView adView;
	/**
	 * id del bloque de anuncios
	 */
	private String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
	/**
	 * Componentes Visuales
	 */
	private TextView textoTransmitido;
	private StreamingMediaPlayer audioStreamer;
	private Button botonStream;
	private ImageButton botonPlay;
	private boolean reproduciendo;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.radio);
		initControls();

		// Create the adView.
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.SMART_BANNER);

		// Lookup the LinearLayout that holds the ad.
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);

		// Add the adView to it.
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		/**
		 * Asigna el logo como un boton para desplegar la pagina web
		 */
		ImageButton pagina = (ImageButton) findViewById(R.id.imageButton1);
		pagina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = "http://www.emisora.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}

	@Override
	 public void onPause() {
		// The ad is paused before the activity's own pause and resumed after its resume, keeping
		// the ad inside the activity's active period.
		adView.pause();
		super.onPause();
	}

	@Override
	 public void onResume() {
	super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		adView.destroy();
		// Also when the screen is only recreated: the stream stops and frees its player.
		if (audioStreamer != null) {
			audioStreamer.interrumpir();
		}
		super.onDestroy();
	}

	// Detiene la reproducción si la actividad se está cerrando
	@Override
	protected void onStop()  	{
        super.onStop();
        try{
        if (isFinishing())
        {
        	// audioStreamer stays null until the stream button has started a stream. The catch
        	// absorbs that and any other failure, and playback is only stopped when the activity
        	// is finishing, not when it is merely hidden.
        	audioStreamer.getMediaPlayer().stop();
        	}
        }
        catch (Exception e)
        {
        	
        }
        
    }

	/**
	 * Inicializa los controles en el formulario
	 */
	private void initControls() {
		textoTransmitido = (TextView) findViewById(R.id.txtKbTransmitidos);
		botonStream = (Button) findViewById(R.id.button_stream);
		botonStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Si hay conexion
				if (!isOnline())
					Toast.makeText(getApplicationContext(),
							"Necesita una conexión a internet.",
							Toast.LENGTH_LONG).show();
				else
					iniciarTransmisionAudio();
			}
		});

		botonPlay = (ImageButton) findViewById(R.id.button_play);
		// Stays disabled because the listener below dereferences audioStreamer, which is null
		// until a stream is started.
		botonPlay.setEnabled(false); // al principio no se puede
		botonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (audioStreamer.getMediaPlayer().isPlaying()) {
					audioStreamer.getMediaPlayer().pause();
					botonPlay.setImageResource(R.drawable.button_play);
				} else {
					audioStreamer.getMediaPlayer().start();
					audioStreamer.actualizarProgresoReproduccion();
					botonPlay.setImageResource(R.drawable.button_pause);
				}
				// Flips on every tap, tracking the branch taken above.
				reproduciendo = !reproduciendo;
			}
		});
	}

	/**
	 * Regresa true si hay conexión a internet
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and a connecting network
		// counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Iniciar la transmisión de audio
	 */
	private void iniciarTransmisionAudio() {
		try {
			String url = PreferenceManager.getDefaultSharedPreferences(this).getString("url_stream", "http://203.0.113.10:8216/;&lang=auto&codec=mp3&volume=99&introurl=&autoplay=true&tracking=true&jsevents=false&buffering=5&skin=http://emisora.example/modules/mod_shoutcastplayer_v2/jsp-mcclean.xml&title=Mi Emisora&welcome=La radio de la comunidad");

			ProgressBar streamProgress = (ProgressBar) findViewById(R.id.progress_bar);

			// Any earlier streamer is interrupted before its reference is replaced, so two streams
			// do not run at once.
			if (audioStreamer != null) {
				audioStreamer.interrumpir();
			}
			audioStreamer = new StreamingMediaPlayer(this, textoTransmitido,
					botonPlay, botonStream, streamProgress);
			audioStreamer.iniciarStreaming(url, 5208L, 216L);

			// Reached only if iniciarStreaming did not throw, so a failed start leaves the button
			// usable for a retry.
			botonStream.setEnabled(false);
		} catch (IOException e) {
			Log.e(getClass().getName(),
					"Error al empezar la transmisión de audio.", e);
		}
	}
}
