/*
 * Groups the widgets, file node and background load task of one file-list row; showSize turns a
 * byte count into scaled text.
 */
package app.filebrowser;

import app.model.FileNode;

import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

// views of one file row; shows the file size with a unit prefix
public class FileSizeLabel { 
	ImageView previewView; 
	ImageView typeView; 
	TextView nameText; 
	TextView sizeText; 
	AsyncTask loadTask; 
	FileNode item; 
	CheckBox selectBox; 

	FileSizeLabel(ImageView preview, ImageView type, TextView name, TextView size, FileNode item, CheckBox box) { 
		this.previewView = preview; 
		this.typeView = type; 
		this.nameText = name; 
		this.sizeText = size; 
		this.item = item; 
		this.selectBox = box; 
	} 
	/**
	 * Each condition divides size by 1024 before comparing, so later branches see the scaled
	 * value: 1536 becomes 1.5 and shows "1.50 K", while 500 shows "500.00 " with no prefix.
	 */
	public void showSize(double size) { 
	 if (size < 1024) { 
		 sizeText.setText(String.format("%.2f", size) + " ");
	 } else if ((size /= 1024) < 1024) { 
		 sizeText.setText(String.format("%.2f", size) + " K"); 
	 } else if ((size /= 1024) < 1024) { 
		 sizeText.setText(String.format("%.2f", size) + " M"); 
	 } else if ((size /= 1024) < 1024) { 
		 sizeText.setText(String.format("%.2f", size) + " G"); 
	 } else if ((size /= 1024) < 1024) { 
		 sizeText.setText(String.format("%.2f", size) + " T"); 
	 } 
	}
}
