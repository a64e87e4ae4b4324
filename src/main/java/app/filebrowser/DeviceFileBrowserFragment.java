/*
 * Browses one camera folder over the camera's HTTP interface and acts on the checked files.
 * onCreate fixes the host, script path and folder from the arguments. onCreateView builds the list
 * and starts a ListTask, which pages through action=dir replies into the files list that the
 * ThumbnailAdapter shows. DownloadTask and DeleteTask take the checked nodes from checkedFiles. A
 * delete always ends in a fresh ListTask, whose failed flag carries the delete's outcome into a
 * single toast. The tasks change files only in onPostExecute, on the UI thread.
 */
package app.filebrowser;

import app.contact.CameraHttpClient;
import app.contact.LayoutIds;
import app.contact.StringIds;
import app.contact.ViewIds;
import app.media.MessageDialog;
import app.media.ToastUtils;
import app.model.FileNode;
import app.model.XmlParser;

import android.app.Dialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Lists one folder of the camera (action=dir) as thumbnail rows. In selection mode the checked
 * files can be downloaded into MainActivity.getStorageDir() or deleted on the camera. A tap shows
 * the folder's files full-screen; back closes them.
 */
public class DeviceFileBrowserFragment extends Fragment
{
    /**
     * Number of files asked for in each dir request. A reply with fewer than this many ends the
     * paging.
     */
    private static final int PAGE_SIZE = 16;

    /**
     * Host, possibly with ":port", that both the listing requests and the downloads go to.
     */
    private String ip;
    private String path;
    private String directory;
    /**
     * Shared with the ThumbnailAdapter and the photo pager, so it is refilled in place and never
     * replaced.
     */
    private ArrayList<FileNode> files = new ArrayList<FileNode>();
    private ThumbnailAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    public static DeviceFileBrowserFragment newInstance(String ip, String path, String directory)
    {
        DeviceFileBrowserFragment fragment = new DeviceFileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("ip", ip);
        args.putString("path", path);
        args.putString("directory", directory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the folder a page at a time until the camera returns fewer files than asked for. No
     * reply, or a reply that is no listing of this folder, ends the list where it is; that, or a
     * failed delete before this reload (failed), toasts the failure once.
     */
    private class ListTask extends AsyncTask<Void, Void, ArrayList<FileNode>>
    {
        private boolean failed;

        @Override
        protected ArrayList<FileNode> doInBackground(Void... params)
        {
            ArrayList<FileNode> result = new ArrayList<FileNode>();
            int amount = PAGE_SIZE;
            // Example: if XmlParser.parse returns 16, 16 and 8 at from=0, 16 and 32, the 8 ends
            // the loop with 40 nodes. A folder of exactly 32 needs a third request that returns 0.
            for (int from = 0; amount == PAGE_SIZE; from += amount) {
                String reply = fetch("action=dir&property=" + directory + "&format=all&count="
                        + PAGE_SIZE + "&from=" + from);
                try {
                    // A null reply makes the StringReader constructor throw, so a silent camera
                    // lands in the catch just as bad XML does.
                    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(reply)));
                    amount = XmlParser.parse(document, directory, result);
                } catch (Exception e) {
                    Log.e("DeviceFileBrowser", "listing failed: " + e);
                    failed = true;
                    // Nodes from earlier pages stay in result, so a failure midway still shows the
                    // part already read.
                    break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<FileNode> result)
        {
            if (failed)
                ToastUtils.show(MainActivity.getAppContext(), StringIds.requestFailed);
            // After the list is refilled, the empty text and the list swap visibility depending on
            // whether anything arrived.
            files.clear();
            files.addAll(result);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** Copies each file from the camera into the storage folder; true when all arrived. */
    private class DownloadTask extends AsyncTask<FileNode, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(FileNode... params)
        {
            for (FileNode file : params) {
                // Saved under the node's name, so a file of the same name already in the folder is
                // overwritten.
                File outFile = new File(MainActivity.getStorageDir(), file.name);
                // file.path is appended directly after the host, so it must begin with "/" to form
                // a valid URL.
                try (InputStream in = new URL("http://" + ip + file.path).openStream();
                     OutputStream out = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                } catch (IOException e) {
                    Log.e("DeviceFileBrowser", "download failed: " + file.path + " " + e);
                    // Removes the partial file and stops. Files copied before it stay, and later
                    // files are not tried.
                    outFile.delete();
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            ToastUtils.show(MainActivity.getAppContext(),
                    result ? StringIds.str_download_success : StringIds.str_download_fail);
            // Every node is unchecked, whether or not the copy worked.
            for (FileNode file : files)
                file.checked = false;
            adapter.notifyDataSetChanged();
        }
    }

    /** Deletes each file on the camera, then reads the folder again; true when every reply is OK. */
    private class DeleteTask extends AsyncTask<FileNode, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(FileNode... params)
        {
            boolean deleted = true;
            for (FileNode file : params) {
                String reply = fetch("action=del&property=" + file.path);
                // &= evaluates every reply, so one failure still lets the remaining deletes run.
                deleted &= reply != null && reply.contains("OK");
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Boolean deleted)
        {
            ListTask reload = new ListTask();
            // The reload runs even after a failed delete, so the list shows what the camera still
            // holds. Setting failed makes the reload toast the failure once.
            reload.failed = !deleted;
            reload.execute();
        }
    }

    /** The camera's reply to query, or null when it does not answer. */
    private String fetch(String query)
    {
        try {
            // Uses the fragment's own path and returns null for a malformed URL, the same as for
            // no answer.
            return CameraHttpClient.fetch(new URL("http://" + ip + path + "?" + query));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private FileNode[] checkedFiles()
    {
        ArrayList<FileNode> checked = new ArrayList<FileNode>();
        for (FileNode file : files) {
            if (file.checked)
                checked.add(file);
        }
        // The no-selection message is toasted here, so callers only need to skip an empty array.
        if (checked.isEmpty())
            ToastUtils.show(getActivity(), StringIds.str_download_no_selection);
        return checked.toArray(new FileNode[0]);
    }

    private void downloadCheckedFiles()
    {
        FileNode[] checked = checkedFiles();
        if (checked.length > 0)
            new DownloadTask().execute(checked);
    }

    private void showDeleteDialog()
    {
        final FileNode[] checked = checkedFiles();
        if (checked.length == 0)
            return;
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(R.string.localDeleteChecked));
        dialog.setNegativeButton(getString(StringIds.str_cancel), v -> dialog.dismiss());
        // The delete starts only on confirmation; cancel just closes the dialog.
        dialog.setPositiveButton(getString(StringIds.str_ok), v -> {
            dialog.dismiss();
            new DeleteTask().execute(checked);
        });
        dialog.show();
    }

    /** Shows the folder's files full-screen, starting at position. */
    private void showPhotos(int position)
    {
        // A new pager is built for each tap over the same files list, so it pages through the
        // whole folder from the tapped file.
        PhotoBrowserAdapter photoAdapter = new PhotoBrowserAdapter(getActivity().getLayoutInflater(), files);
        ViewPager2 pager = new ViewPager2(getActivity());
        pager.setAdapter(photoAdapter);
        pager.setCurrentItem(position, false);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(pager);
        // Stops the loads still running once the full-screen view closes.
        dialog.setOnDismissListener(d -> photoAdapter.cancelLoadTasks());
        dialog.show();
    }

    public boolean isSelectionMode()
    {
        // adapter is set only in onCreateView, so both selection methods need the view created
        // first.
        return adapter.getShowCheckboxes();
    }

    public void setSelectionMode(boolean mode)
    {
        adapter.setShowCheckboxes(mode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without an ip the camera's address is used, which names the port when it is not 80.
        ip = getArguments().getString("ip", CameraHttpClient.getCameraIp());
        // getString returns the default also for a key stored with null, so newInstance(null,
        // null, null) lists DCIM through CONFIG_PATH on the camera's address.
        path = getArguments().getString("path", CameraHttpClient.CONFIG_PATH);
        directory = getArguments().getString("directory", "DCIM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.file_browser, container, false);
        emptyView = view.findViewById(ViewIds.empty_list);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(ViewIds.file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ThumbnailAdapter(inflater, files);
        // Starts outside selection mode; setSelectionMode turns the checkboxes on.
        adapter.setShowCheckboxes(false);
        adapter.setCheckListener(new ThumbnailAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(View view, int position) {
                FileNode file = files.get(position);
                // Flips the node's flag directly; checkedFiles reads it later.
                file.checked = !file.checked;
            }
        });
        adapter.setClickListener(this::showPhotos);
        recyclerView.setAdapter(adapter);

        view.findViewById(ViewIds.download_button).setOnClickListener(v -> downloadCheckedFiles());
        view.findViewById(ViewIds.delete_button).setOnClickListener(v -> showDeleteDialog());

        // The listing starts each time the view is created, so returning to this screen reads the
        // folder again.
        new ListTask().execute();
        return view;
    }
}
