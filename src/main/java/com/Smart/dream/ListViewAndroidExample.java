package com.Smart.dream;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * This class demonstrates the use of the {@link ListView} with an
 * {@link ArrayAdapter} which binds to an array of strings and renders a view for
 * each read-only list item.
 * <p>
 * It listens for clicks on the <code>ListView</code> by implementing
 * {@link AdapterView.OnItemClickListener#onItemClick 
 * ListView.OnItemClickListener.onItemClick()}.
 */
public class ListViewAndroidExample extends Activity {

	 /**
	  * Reassigned in onTransferClick, which looks up the same R.id.list view again.
	  */
	 ListView listView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the user interface layout for this Activity
		setContentView(R.layout.activity_list_view_android_example);
		 listView=(ListView)findViewById(R.id.list);
		 
		 // Fixed two-entry list. The click handler reads the text back from the item at the tapped
		 // position.
		 String[] your_array_list = new String[] { 
				 "Video", 
				 "Complete Offer", };
		// 	Create an ArrayAdapter, which binds the List item strings to the ListView
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
		                this,
		                android.R.layout.simple_list_item_1,
		                android.R.id.text1,
		                your_array_list);
				
		// The list starts hidden. onTransferClick shows it and hides it again.
		listView.setVisibility(View.INVISIBLE);
		
		// Assign adapter to ListView
		listView.setAdapter(arrayAdapter); 
		
		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The toast shows the tapped position and the text of that entry.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				 // ListView Clicked item index
				 int itemPosition     = position;
				 
				 // ListView Clicked item value
				 String  itemValue    = (String) listView.getItemAtPosition(position);
				    
				// Show Toast 
				 Toast.makeText(getApplicationContext(),
					"Position :"+itemPosition+"  ListItem : " +itemValue , Toast.LENGTH_LONG)
					.show();
				 
			}

	    });
		
	}

	/**
	 * Switches the list between VISIBLE and INVISIBLE. INVISIBLE still keeps the list's space in
	 * the layout, unlike GONE.
	 */
	public void onTransferClick(View view) {

		listView = (ListView) findViewById(R.id.list);
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}

	}

}
