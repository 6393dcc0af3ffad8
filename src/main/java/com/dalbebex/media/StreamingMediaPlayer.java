/*
 * Downloads an audio file from a URL on a background thread into a cache file and plays it while
 * it is still arriving. After each chunk read, work is posted to the handler. One runnable updates
 * the buffered-size text and the secondary progress bar. Another creates the first MediaPlayer
 * once 120 KB are on disk, or, when less than a second of the current snapshot remains, copies the
 * growing file to a new numbered cache file and swaps in a player built from it at the same
 * position. The counters and the player are shared between the download thread and the handler's
 * thread; interrumpir sets a volatile flag that stops the loop and pauses playback.
 */
package com.dalbebex.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class StreamingMediaPlayer {

	private Context contexto;
	
	private ProgressBar barraProgreso;
	
	private TextView textoTransmitido;
	
	private ImageButton botonPlay;
	
	/**
	 * Bound to the Looper of the thread that constructs this object, so every posted runnable
	 * (player creation, swaps, UI updates) runs there; construction therefore needs a thread with
	 * a Looper, such as the UI thread.
	 */
	private final Handler handler = new Handler();

	private MediaPlayer mediaPlayer;
	
	/**
	 * Compared with totalKbLeidos, which counts units of 1000 bytes, so the first player is built
	 * once at least 120,000 bytes have been written.
	 */
	private static final int KB_BUFFER_INICIAL = 120;
	
	private File descargandoArchivo;
			
	private long mediaEnKbs;
	
	private long mediaEnSegundos;
	
	/**
	 * Written by the download thread and read by runnables on the handler's thread.
	 */
	private int totalKbLeidos = 0;
	
	private float totalMbLeidos = 0;

	/**
	 * Volatile because interrumpir sets it on the caller's thread while the download loop polls it
	 * on its own thread.
	 */
	private volatile boolean interrumpido;
	
	/**
	 * Suffix for the numbered cache files that hold player snapshots; incremented as each is
	 * named.
	 */
	private int contador = 0;
	
	public StreamingMediaPlayer(Context contexto, TextView textoTransmitido, ImageButton botonPlay,
			Button streamButton, ProgressBar barraProgreso) {
		super();
		this.contexto = contexto;
		this.textoTransmitido = textoTransmitido;
		this.botonPlay = botonPlay;
		this.barraProgreso = barraProgreso;
	}

	/**
	 * Stores the expected size and duration used by the two progress bars, then returns at once;
	 * the download, and any IOException it raises, stays on the new thread, where the exception is
	 * only logged.
	 */
	public void iniciarStreaming(final String mediaURL, long mediaEnKbs, long mediaEnSegundos) throws IOException {
		
		this.mediaEnKbs = mediaEnKbs;
		
		this.mediaEnSegundos = mediaEnSegundos;
				
		Runnable tarea = new Runnable() {
			@Override
			public void run() {
				try {
					descargarAudioIncrementar(mediaURL);
				} catch (IOException e) {
					Log.e(getClass().getName(), "No se pudo iniciar MediaPlayer para URL=" + mediaURL, e);
				}
			}
		};
		new Thread(tarea).start();
	}

	/**
	 * Runs on the background thread, copying the response body into the cache file in 16 KB reads
	 * and posting a buffer check and a size update after each read, so playback can begin before
	 * the download ends.
	 */
	public void descargarAudioIncrementar(String mediaURL) throws IOException {
		
		URLConnection conexion = new URL(mediaURL).openConnection();
		conexion.connect();
		
		InputStream stream = conexion.getInputStream();
		if (stream == null) {
			// falla, no hay datos que leer...
			Log.e(getClass().getName(), "No se pudo crear el InputStream para URL:" +  mediaURL);
		}
		
		descargandoArchivo = new File(this.contexto.getCacheDir(), "descargandoMedia.dat");
		// A leftover file from an earlier run is removed so this download starts from zero bytes.
		if(descargandoArchivo.exists()){
			// si existe el archivo temporal de descarga, lo eliminamos...
			descargandoArchivo.delete();
		}
		
		// usaremos el File en disco, en lugar de tener todos los datos en memoria...
		FileOutputStream out = new FileOutputStream(descargandoArchivo);
		
		byte[] bufer = new byte[16384];
		int totalBytesLeidos = 0, incrementalBytesLeidos = 0, numread = 0;
		
		try {
			do {
				numread = stream.read(bufer);
				// read returns -1 at the end of the stream, which ends the loop; a return of 0
				// ends it too.
				if (numread <= 0)
					break;
				out.write(bufer, 0, numread);
				
				totalBytesLeidos += numread;
				incrementalBytesLeidos += numread;
				
				// Integer division truncates: 245,760 bytes give 245, so the 120 threshold is
				// first met at 120,000 bytes.
				totalKbLeidos = totalBytesLeidos/1000;
				
				probarMediaBuffer();
				
				actualizarCargaDatos();
				
			} while (validarNoInterrumpido());
		} finally {
			// Both streams are closed even when a read or write throws; the exception then skips
			// the completion step below.
			stream.close();
			out.close();
		}
		
		// Checked again so that a stop during the last read skips the final swap; the check also
		// pauses the player when the flag is set.
		if(validarNoInterrumpido()){
			datosCargados();
		} else {
			// Nothing more comes from this download: the pending updates are dropped and the
			// player is freed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacksAndMessages(null);
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
				}
			});
		}
	}
	
	/**
	 * Returns true while no stop was requested; once interrumpido is set, each call pauses the
	 * current player, if any, and returns false.
	 */
	private boolean validarNoInterrumpido(){
		if(this.interrumpido){
			if(mediaPlayer != null){
				mediaPlayer.pause();
			}
			return false;
		}else{
			return true;
		}
	}
	
	private void probarMediaBuffer() {
		Runnable actualizador = new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer == null) {
					// Sólo crear el mediaPlayer si tenemos suficiente búfer inicial.
					if (totalKbLeidos >= KB_BUFFER_INICIAL) {
						try {
							iniciarMediaPlayer();
						} catch (Exception e) {
							Log.e(getClass().getName(), "Error copiando el contenido del búfer.", e);
						}
					}
				} else {
					// Actualizar el MediaPlayer cuando queda poco por reproducir.
					if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
						transferirBuferAlMediaPlayer();
					}
				}
			}
		};
		handler.post(actualizador);
	}
	
	/**
	 * Copies the download as it stands into a new numbered file, so the player reads a
	 * fixed-length file while downloading continues. If an IOException occurs, mediaPlayer stays
	 * null, so the next posted check tries again.
	 */
	private void iniciarMediaPlayer() {
		try {
			File archivoEnBufer = new File(this.contexto.getCacheDir(), "reproduciendoMedia"+(contador++)+".dat");
			
			moverArchivo(descargandoArchivo, archivoEnBufer);
			
			Log.e(getClass().getName(), "Ruta del archivo en búfer: " +  archivoEnBufer.getAbsolutePath());
			Log.e(getClass().getName(), "Tamaño del archivo en búfer: " +  archivoEnBufer.length());
			
			mediaPlayer = crearMediaPlayer(archivoEnBufer);
			
			mediaPlayer.start();
			
			actualizarProgresoReproduccion();
			
			// activamos el botón play
			this.botonPlay.setEnabled(true);
		
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error iniciando el MediaPlayer.", e);
			return;
		}
	}

	/**
	 * Builds a prepared but not started player; prepare is synchronous and runs on the calling
	 * thread. Returning false from the error listener lets MediaPlayer go on to its completion
	 * callback.
	 */
	private MediaPlayer crearMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();
		// esto es muy útil al depurar el error...
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int que, int extra) {
				Log.e(getClass().getName(), "Error en MediaPlayer: (" +  que + ") con extra (" +  extra +")" );
				return false;
			}
		});
		FileInputStream fis = new FileInputStream(mediaFile);
		try {
			// MediaPlayer lets the caller close the descriptor once setDataSource returns, so the
			// stream is closed before prepare.
			mPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		mPlayer.prepare();
		return mPlayer;
	}
	
	/**
	 * Replaces the player with one built from a newer, longer snapshot, keeping its position and
	 * play state; any exception is logged.
	 */
	private void transferirBuferAlMediaPlayer(){
		try{
			
			boolean reproduciendo = mediaPlayer.isPlaying();
			int posicionActual = mediaPlayer.getCurrentPosition();
			
			File archivoViejoBufer = new File(this.contexto.getCacheDir(), "playingMedia"+contador+".dat");
			File archivoBufer = new File(this.contexto.getCacheDir(), "playingMedia"+(contador++)+".dat");
			archivoBufer.deleteOnExit();
			
			// movemos el archivo de entrada al archivo de búfer
			moverArchivo(descargandoArchivo, archivoBufer);
			
			// pausamos el MediaPlayer en caso que se esté ejecutando
			mediaPlayer.pause();
			
			// The new player is built before the old one is released: if building throws, the
			// assignment never happens and mediaPlayer still holds the old, paused player.
			MediaPlayer reproductorViejo = mediaPlayer;
			mediaPlayer = crearMediaPlayer(archivoBufer);
			reproductorViejo.release();
			mediaPlayer.seekTo(posicionActual);
			
			// Example: a paused player at 58,500 ms, rebuilt on a 59,000 ms snapshot, has 500 ms
			// left and is started anyway, so playback near the buffer's end keeps going.
			boolean cercaDelFinal = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) <= 1000;
			if(reproduciendo || cercaDelFinal){
				mediaPlayer.start();
			}
			
			archivoViejoBufer.delete();
			
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error actualizando a contenido nuevo.", e);
		}
	}
	
	private void actualizarCargaDatos() {
		Runnable actualizador = new Runnable() {
			@Override
			public void run() {
				
				// Example: 1,500 KB shows as 1.50 MB; with mediaEnKbs at 3,000 the ratio is 0.5
				// and the secondary progress becomes 50. mediaEnKbs needs to be positive for a
				// meaningful ratio.
				totalMbLeidos = totalKbLeidos/1000f;
				textoTransmitido.setText(String.format("%.02f", totalMbLeidos) + " MBs en búfer...");
				
				float progresoCarga 		= ((float)totalKbLeidos / (float)mediaEnKbs);
				barraProgreso.setSecondaryProgress((int)(progresoCarga * 100));
			}
		};
		handler.post(actualizador);
	}
	
	/**
	 * Posted once after a complete download: the last swap picks up the final bytes, then the
	 * download file is removed.
	 */
	private void datosCargados() {
		Runnable actualizador = new Runnable() {
			@Override
			public void run() {
				// Audio shorter than the initial buffer gets its first player here.
				if (mediaPlayer == null) {
					iniciarMediaPlayer();
				} else {
					transferirBuferAlMediaPlayer();
				}
				
				// borramos el archivo temporal de descarga
				descargandoArchivo.delete();
				
				// Integer division shows whole megabytes here: 1,530 KB prints as 1.
				textoTransmitido.setText("Audio cargado: " +  totalKbLeidos/1000 +" MBs en búfer.");
			}
		};
		handler.post(actualizador);
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Uses the duration passed in, not the player's. Example: 45,000 ms into a 180 s stream gives
	 * 0.25, so the bar shows 25. It reposts itself every second while playing and reads the field
	 * each time, so it follows swaps; once a tick finds the player not playing, the loop ends.
	 */
	public void actualizarProgresoReproduccion(){
		
		// podemos encontrar la duración del archivo por mediaPlayer.getDuration(),
		// pero aquí ya tenemos ese dato en "mediaEnSegundos"
		
		float progreso = 
			(
				mediaPlayer.getCurrentPosition()/1000f)/ (float)mediaEnSegundos
			; 
			
		barraProgreso.setProgress((int) (progreso*100));
		
		if(mediaPlayer.isPlaying()){
			Runnable notificacion = new Runnable() {
			    public void run() { actualizarProgresoReproduccion(); }
			};
			handler.postDelayed(notificacion,1000);
		}
	}
	
	public void interrumpir(){
		
		this.botonPlay.setEnabled(false);
		
		this.interrumpido = true;
		// Calls the check directly so playback pauses now rather than at the download loop's next
		// iteration.
		validarNoInterrumpido();
	}
	
	/**
	 * Copies rather than moves: the source is left in place, which lets the download keep writing
	 * to it. The target is overwritten, since its stream is opened without append.
	 */
	public void moverArchivo(File ubicacionVieja, File ubicacionNueva) throws IOException{
		
		if(!ubicacionVieja.exists()){
			throw new IOException("La ubicación vieja no existe al transferir " +  ubicacionVieja.getPath()
					+" a " +  ubicacionNueva.getPath());
		}
		
		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(ubicacionVieja));
		BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(ubicacionNueva,false));
		
		try{
			byte[] bufer = new byte[8192];
			int numCar;
			while ( (numCar = reader.read(bufer,0,bufer.length)) != -1){
				writer.write(bufer,0,numCar);
			}
		}catch(IOException e){
			// A failure mid-copy is rethrown as an IOException naming both paths.
			throw new IOException("IOException al transferir " + ubicacionVieja.getPath() + " a "
						+  ubicacionNueva.getPath());
		}finally{
			if(reader != null){
				try{
					// Closing the writer flushes its last buffered chunk into the target before
					// the reader is closed.
					writer.close();
					reader.close();
				}catch(IOException e){
					Log.e(getClass().getName(), "Error cerrando archivos al transferir " + ubicacionVieja.getPath()
							+" a " +  ubicacionNueva.getPath());
				}
			}
		}
	}
}
