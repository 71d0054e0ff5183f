package prireto.sony.ericsson.xperia.play;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Class used for managing the latest article posts' ids and the received
 * notifications. The latest of them are stored locally on the application's
 * memory.
 * 
 */

public class PostIdList {

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // storeList: Stores the Array List to the file named _Fname
    // Input: Context--> Application's context
    // postIdlist--> The array that must be saved to a local file
    // _Fname --> The filename of the txt for saving the array
    // Output: None.
    public static void storeList(Context context, ArrayList<Integer> postIdList, String _Fname) {

	try {
	    // MODE_PRIVATE replaces the whole file, one id per line as getList reads it back.
	    PrintWriter foss = new PrintWriter(context.openFileOutput(_Fname, Context.MODE_PRIVATE));
	    for (Integer I : postIdList) {
		foss.println(I);
	    }
	    foss.close();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }


    // ///////////////////////////////////////////////////////////////////////////////////////////
    // getList: Reads a locally stored list of ids from the
    // application's memory
    // Input: Context--> Application's context
    // _Fname --> The filename of the txt holding the array
    // Output: ArrayList with the IDs inside the local file.
    public static ArrayList<Integer> getList(Context context, String _Fname) {

	ArrayList<Integer> NotiList = new ArrayList<Integer>();

	DataInputStream fiss;

	// A missing file yields an empty list, for example before the first notification is stored.
	try {
	    fiss = new DataInputStream(context.openFileInput(_Fname));
	} catch (FileNotFoundException ex) {

	    ex.printStackTrace();
	    return NotiList;
	}
	try {
	    String line;
	    // A non-numeric line stops reading and returns the ids parsed so far.
	    while ((line = fiss.readLine()) != null) {
		NotiList.add(Integer.parseInt(line));
	    }
	} catch (NumberFormatException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}

	return NotiList;

    }


    public static boolean isMember(ArrayList<Integer> postIdList, Integer _ID) {

	boolean Member = false;

	for (Integer I : postIdList) {
	    if (I.intValue() == _ID.intValue()) {

		Member = true;
		break;
	    }
	}
	return Member;

    }


    public static ArrayList<Integer> push(ArrayList<Integer> postIdList, Integer _ID) {
	// One oldest entry is dropped when the list already has more than 5 ids. With 6 ids, the first
	// is removed and the new one added, so the list stays at 6.
	if (postIdList.size() > 5) {
	    postIdList.remove(0);
	}
	postIdList.add(_ID);
	return postIdList;
    }

}
