/*
 * Supplies list rows from parallel String arrays indexed by row position. Each constructor stores
 * the Context, the image URL array (fileNames), names, cities and user IDs, plus whichever extra
 * arrays and flags its variant takes; it then gets a LayoutInflater from the Context and creates
 * an ImageLoader. getCount takes the row count from the image array alone, so every array that
 * getView reads must be at least that long. getView inflates or reuses a news_item row and loads
 * its image and city. It shows the online label when an online array was supplied, and, when
 * fragment equals "news" ignoring case, fills headline, date and ID text from the names, cities
 * and user IDs arrays.
 */
package uk.co.elvinia.demofaucet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LazyAdapter extends BaseAdapter {
	
	/**
	 * Used to look up the inflater and to get the application context for the ImageLoader.
	 */
	private Context activity;
	/**
	 * Image URLs passed to DisplayImage; its length is the adapter's row count.
	 */
	private String[] data;
	/**
	 * Headline text in the news branch; element 0 is also copied into firstImage on every bind.
	 */
	private String[] dataNames;
	/**
	 * Shown as the location on every row and, in the news branch, as the date line as well.
	 */
	private String[] dataCities;
	private String[] timestamps;
	private String[] attachments;
	private String[] videos;
	private String[] likes;
	private String[] dislikes;
	private String[] topicids;
	private String[] posted;
    private String[] status;
	private String[] profileids;
	/**
	 * Stays null unless a constructor with an online array was used; getView checks for null
	 * before showing the online label.
	 */
	private String[] isOnline;
	/**
	 * In the news branch, written into the profileid text view of each row.
	 */
	private String[] dataUserIDs;
    private String[] genders;
	boolean members;
    boolean photo;
	private LayoutInflater inflater=null;
	/**
	 * One loader per adapter, created in every constructor from the application context.
	 */
	public ImageLoader imageLoader; 
	String nextActivity = "";
	Intent intent;
	int myPosition;
	private int classPosition = 0;
    String postedBy;
	Typeface tf,sans,script,subject;
	String tempID;
	boolean messenger;
	String firstImage;
	boolean topic_chat;
    /**
     * Reassigned on each getView call to the views of the row being bound, so between calls they
     * point at the most recently bound row only.
     */
    TextView onlineText;
    LinearLayout onlineHolder;
    /**
     * Defaults to "" so the equalsIgnoreCase test in getView works for constructors that never set
     * it; the value "news" turns on the news branch.
     */
    String fragment="";
	//CONTRUCTOR STARTS
	public LazyAdapter(Context a, String[] fileNames,
			String[] dataNames,String[] cities,String[] userIDS,String myAct) {
		// Simplest variant: myAct is accepted but not stored, so fragment stays "" and no online
		// array is set.
		System.out.println("LAZY HERE");
		activity = a;
		data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        // The inflater is fetched from the Context's system services once per adapter and reused
        // for every new row.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photo = true;
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	public LazyAdapter(Context a, String[] fileNames,
			String[] dataNames,String[] cities,String[] userIDS,String myAct, boolean blank, String[] stamps) {
		// myAct becomes both fragment and nextActivity, so passing "news" here makes getView fill
		// the headline, date and ID views. The blank flag is not stored.
		fragment = myAct;
        topic_chat = true;
		activity = a;
		data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        this.timestamps=stamps;
        nextActivity = myAct;
        System.out.println("MyAct: " + nextActivity);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    
		
	}
	
	public LazyAdapter(Context a, String[] fileNames,
			String[] dataNames,String[] cities,String[] userIDS,String myAct, boolean blank, String[] stamps, String[] attach) {
		fragment = myAct;
        topic_chat = true;
		activity = a;
		data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        this.timestamps=stamps;
        nextActivity = myAct;
        attachments = attach;
        System.out.println("MyAct: " + nextActivity);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Widest variant, storing per-row arrays for videos, likes, dislikes, topic IDs and profile
	 * IDs alongside the timestamp and attachment arrays.
	 */
	public LazyAdapter(Context a, String[] fileNames,
			String[] dataNames,String[] cities,String[] userIDS,String myAct, boolean blank, String[] stamps, String[] attach, String[] vids, String[] likes,
			String[] dislikes, String[] topicids, String[] profileid) {
		fragment = myAct;
        topic_chat = true;
		activity = a;
		data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        this.timestamps=stamps;
        nextActivity = myAct;
        attachments = attach;
        videos = vids;
        this.likes = likes;
        this.dislikes = dislikes;
        this.topicids = topicids;
        this.profileids = profileid;
        System.out.println("MyAct: " + nextActivity);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
/**
 * myAct goes only to nextActivity, so fragment stays "" and adapters built here never take the
 * news branch. The online array turns on the green online label.
 */
public LazyAdapter(Context a, String[] fileNames,
			String[] dataNames,String[] cities,String[] userIDS,String myAct, String[] online) {
		activity = a;
		data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        nextActivity = myAct;
        this.isOnline = online;
        System.out.println("MyAct: " + nextActivity);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}
/**
 * Takes a messenger flag in place of myAct, so fragment stays "" here as well.
 */
public LazyAdapter(Context a, String[] fileNames,
			String[] dataNames,String[] cities,String[] userIDS,boolean messenger, String[] posted, String[] attachments) {
        this.messenger = messenger;
        this.posted =  posted;
		activity = a;
		data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        this.attachments = attachments;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photo = true;
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}

public LazyAdapter(Context a, String[] fileNames,
		String[] dataNames,String[] cities,String[] userIDS,String[] online, String[] status) {
	activity = a;
	data=fileNames;
    this.dataNames=dataNames;
    this.dataCities=cities;
    this.dataUserIDs=userIDS;
    this.isOnline = online;
    this.status = status;
    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader=new ImageLoader(activity.getApplicationContext());
}

    /**
     * Takes fragment directly. With "news", a row first has its online holder made visible and
     * then hidden again at the end of the news branch.
     */
    public LazyAdapter(Context a, String[] fileNames,
                       String[] dataNames,String[] cities,String[] userIDS,String[] online, String[] status, String fragment) {
        System.out.println("TEEEEEEEEEEEEEEEEEE");
        this.fragment = fragment;
        activity = a;
        data=fileNames;
        this.dataNames=dataNames;
        this.dataCities=cities;
        this.dataUserIDs=userIDS;
        this.isOnline = online;
        this.status = status;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

/**
 * Same as the online/status variant plus a genders array; this is the only constructor that sets
 * members to true.
 */
public LazyAdapter(Context a, String[] fileNames,
		String[] dataNames,String[] cities,String[] userIDS,String[] online, String[] status, String[] genders) {
    System.out.println("FDDTERRRRRRRY");
	activity = a;
	data=fileNames;
    this.dataNames=dataNames;
    this.dataCities=cities;
    this.dataUserIDs=userIDS;
    this.isOnline = online;
    this.status = status;
    this.genders = genders;
    this.members = true;
    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader=new ImageLoader(activity.getApplicationContext());
}

	/**
	 * The count comes only from data; every other array is indexed by the same position without a
	 * length check.
	 */
	public int getCount() {
		return data.length;
	}

	/**
	 * Returns the boxed position, not an element of any array, and getItemId likewise uses the
	 * position as the id.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        
        // Reads dataNames[0] on every bind, not the current row. getView is reached only for
        // positions below getCount, so with rows present dataNames needs at least one element.
        firstImage = dataNames[0];
		// Holds the last position bound, not a per-row value.
		myPosition = position;
            // A new row is inflated only when no recycled view is offered; a reused view has every
            // field below written again for the new position.
            if(convertView==null)
            	vi = inflater.inflate(R.layout.news_item, null);
            else
            	Log.d("POSITION: " + position, "Recycling an existing line in the list");
            
            ImageView image=(ImageView)vi.findViewById(R.id.image);
            // Every row gets its image here, before any fragment-specific handling.
            imageLoader.DisplayImage(data[position], image);
            TextView locationText=(TextView)vi.findViewById(R.id.location);
            locationText.setText(dataCities[position]);
            onlineText=(TextView)vi.findViewById(R.id.online);
            onlineHolder=(LinearLayout)vi.findViewById(R.id.online_holder);

            // Both the holder and the label are made visible, and the label text is this row's
            // entry in the online array.
            if(isOnline != null){
                onlineHolder.setVisibility(View.VISIBLE);
                onlineText.setVisibility(View.VISIBLE);
                onlineText.setTypeface(tf);
                onlineText.setText(isOnline[position]);
                onlineText.setTextColor(Color.parseColor("#00EE00"));
            }
            // Case-insensitive, so "News" or "NEWS" passed as fragment also selects this branch.
            if(fragment.equalsIgnoreCase("news")){
                TextView newsHeadline = (TextView)vi.findViewById(R.id.news_headline_one);
                newsHeadline.setTypeface(tf);
                // Setting all values in listView
                switch(position){
                    // Positions 0 to 7 each repeat the DisplayImage call already made above with
                    // the same URL and view. Positions 8 and up match no case and keep that
                    // earlier load. For example, position 3 loads data[3] twice, while position 9
                    // loads data[9] once.
                    case 0:
                        System.out.println("sdsds" + data[position]);
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 1:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 2:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 3:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 4:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 5:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 6:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                    case 7:
                        imageLoader.DisplayImage(data[position], image);
                        break;
                };
                // Puts the row's user ID into the profileid view in the news branch.
                TextView newsid = (TextView)vi.findViewById(R.id.profileid);
                newsid.setText(dataUserIDs[position]);
                TextView storyHeading = (TextView)vi.findViewById(R.id.news_headline_one);
                // Writes into the same news_headline_one view styled above, padding the name with
                // one space on each side.
                storyHeading.setText(" " + dataNames[position] + " ");
                TextView storyDate = (TextView)vi.findViewById(R.id.news_headline_date);
                // The date line is taken from dataCities, the same array used for the location
                // text.
                storyDate.setText(" " + dataCities[position] + " ");
                // Hides the online holder even if the online check above made it visible, so news
                // rows never show it.
                onlineHolder.setVisibility(View.GONE);
            }


		// Returns the inflated or recycled view, now filled for this position.
		return vi;
	}

}
