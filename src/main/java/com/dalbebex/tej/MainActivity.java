/*
 * Builds the app's main screen. It inflates the layout and fills an expandable list with a fixed
 * weekly program schedule. It wires a button that opens RadioActivity and a logo that opens a
 * website in whichever app handles web links. It also sets up three icon-only tabs over views in
 * the layout, plus an options menu whose one handled item shows a dialog with clickable text from
 * R.string.dev.
 */
package com.dalbebex.tej;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends Activity {
	
	private ExpandableListView ExpandList;
	private ArrayList<ExpandListGroup> ExpListItems;
	private ExpandListAdapter ExpAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ExpandList = (ExpandableListView) findViewById(R.id.list);
		// The groups are built before the adapter is created, since the adapter receives the
		// finished list.
		ExpListItems = SetStandardGroups();
		ExpAdapter = new ExpandListAdapter(MainActivity.this, ExpListItems);
		ExpandList.setAdapter(ExpAdapter);

		Button botonRadio = (Button) findViewById(R.id.buttonRadio);

		botonRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Se deja solo el nombre de la clase donde sea que esté la
				// activity enlazada
				Intent myIntent = new Intent(MainActivity.this,
						RadioActivity.class);
				startActivity(myIntent);
			}
		});
		
		ImageButton botonLogo = (ImageButton) findViewById(R.id.botonLogo);
		
		botonLogo.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				
				String url = "http://www.emisora.example";
				// Implicit intent: the system picks an app that can view the URI; startActivity
				// throws ActivityNotFoundException when none can.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);			
				
			}
		});

		Resources rec = getResources();
		TabHost tabs = (TabHost)findViewById(android.R.id.tabhost);
		// setup must come before addTab because this TabHost is found by id rather than hosted by
		// a TabActivity.
		tabs.setup();
		TabHost.TabSpec spec=tabs.newTabSpec("Radio");
		spec.setContent(R.id.Radio);
		// An empty label leaves only the system icon on the tab.
		spec.setIndicator("",rec.getDrawable(android.R.drawable.ic_btn_speak_now));
		tabs.addTab(spec);
		// The same spec variable is reused for each tab; addTab has already taken the previous
		// one.
		spec=tabs.newTabSpec("Programa");
		spec.setContent(R.id.Programa);
		spec.setIndicator("",rec.getDrawable(android.R.drawable.ic_menu_recent_history));
		tabs.addTab(spec);
		spec=tabs.newTabSpec("Somos");
		spec.setContent(R.id.Somos);
		spec.setIndicator("",rec.getDrawable(android.R.drawable.ic_menu_help));
		tabs.addTab(spec);
		// Index 0 is the first tab added, Radio.
		tabs.setCurrentTab(0);
		
	}

	/**
	 * Returns seven groups, Domingos to Sábados; each group gets its own child list, so no item
	 * shows under two days. Accented letters are written as Unicode escapes, and every child's tag
	 * is null.
	 */
	public ArrayList<ExpandListGroup> SetStandardGroups() {
		ArrayList<ExpandListGroup> list = new ArrayList<>();
		ArrayList<ExpandListChild> list2 = new ArrayList<>();

		ExpandListGroup gru1 = new ExpandListGroup();
		gru1.setName(" + Domingos");

		ExpandListChild ch1_1 = new ExpandListChild();
		ch1_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch1_1.setTag(null);
		list2.add(ch1_1);

		ExpandListChild ch1_2 = new ExpandListChild();
		ch1_2.setName("  17:00hrs > Matrimonio y Familia");
		ch1_2.setTag(null);
		list2.add(ch1_2);

		gru1.setItems(list2);

		ArrayList<ExpandListChild> list21 = new ArrayList<>();

		ExpandListGroup gru2 = new ExpandListGroup();
		gru2.setName(" + Lunes");

		ExpandListChild ch2_1 = new ExpandListChild();
		ch2_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch2_1.setTag(null);
		list21.add(ch2_1);

		gru2.setItems(list21);

		ArrayList<ExpandListChild> list22 = new ArrayList<>();

		ExpandListGroup gru3 = new ExpandListGroup();
		gru3.setName(" + Martes");

		ExpandListChild ch3_1 = new ExpandListChild();
		ch3_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch3_1.setTag(null);
		list22.add(ch3_1);

		gru3.setItems(list22);

		ArrayList<ExpandListChild> list23 = new ArrayList<>();

		ExpandListGroup gru4 = new ExpandListGroup();
		gru4.setName(" + Mi\u00e9rcoles");

		ExpandListChild ch4_1 = new ExpandListChild();
		ch4_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch4_1.setTag(null);
		list23.add(ch4_1);

		gru4.setItems(list23);

		ArrayList<ExpandListChild> list24 = new ArrayList<>();

		ExpandListGroup gru5 = new ExpandListGroup();
		gru5.setName(" + Jueves");

		ExpandListChild ch5_1 = new ExpandListChild();
		ch5_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch5_1.setTag(null);
		list24.add(ch5_1);

		gru5.setItems(list24);

		ArrayList<ExpandListChild> list25 = new ArrayList<>();

		ExpandListGroup gru6 = new ExpandListGroup();
		gru6.setName(" + Viernes");

		ExpandListChild ch6_1 = new ExpandListChild();
		ch6_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch6_1.setTag(null);
		list25.add(ch6_1);

		ExpandListChild ch6_2 = new ExpandListChild();
		ch6_2.setName("  20:00hrs > Rinc\u00f3n Juvenil");
		ch6_2.setTag(null);
		list25.add(ch6_2);

		ExpandListChild ch6_3 = new ExpandListChild();
		ch6_3.setName("  21:00hrs > Comentario de Escuela Sab\u00e1tica");
		ch6_3.setTag(null);
		list25.add(ch6_3);

		gru6.setItems(list25);

		ArrayList<ExpandListChild> list26 = new ArrayList<>();

		ExpandListGroup gru7 = new ExpandListGroup();
		gru7.setName(" + S\u00e1bados");

		ExpandListChild ch7_1 = new ExpandListChild();
		ch7_1.setName("  07:00hrs - 08:00hrs > Meditar en Jes\u00fas");
		ch7_1.setTag(null);
		list26.add(ch7_1);

		ExpandListChild ch7_2 = new ExpandListChild();
		ch7_2.setName("  11:00hrs - 12:00hrs > Mensajes de Esperanza");
		ch7_2.setTag(null);
		list26.add(ch7_2);

		ExpandListChild ch7_3 = new ExpandListChild();
		ch7_3.setName("  16:00hrs > Amigos Por Siempre");
		ch7_3.setTag(null);
		list26.add(ch7_3);

		gru7.setItems(list26);

		// The order of these adds is the order in which the list shows the days.
		list.add(gru1);
		list.add(gru2);
		list.add(gru3);
		list.add(gru4);
		list.add(gru5);
		list.add(gru6);
		list.add(gru7);
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MenuDev:
			TextView textView = new TextView(this);
			textView.setText(R.string.dev);
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			// LinkMovementMethod makes links inside the string clickable.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			// A null listener on the positive button only dismisses the dialog.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setPositiveButton("Cerrar", null).setView(textView)
					.create();
			alertDialog.show();
			return true;
		default:
			// Items not handled here go to the Activity default, which returns false.
			return super.onOptionsItemSelected(item);
		}
	}
}
