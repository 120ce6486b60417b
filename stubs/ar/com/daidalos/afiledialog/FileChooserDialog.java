// Stand-in for the aFileDialog library (ar.com.daidalos.afiledialog.FileChooserDialog): a dialog to browse folders and choose a file or a folder.
package ar.com.daidalos.afiledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserDialog extends Dialog {

    public interface OnFileSelectedListener {
        /** A file (file mode) or the current folder (folder mode) was chosen. */
        void onFileSelected(Dialog source, File file);

        /** A new file or folder called name was asked for in folder; creating it is up to the listener. */
        void onFileSelected(Dialog source, File folder, String name);
    }

    private final List<OnFileSelectedListener> listeners = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private final ArrayAdapter<File> adapter;
    private final TextView pathView;
    private final Button createButton, selectButton;
    private File folder = Environment.getExternalStorageDirectory();
    private String filter;
    private boolean folderMode, canCreateFiles, showFullPath, showOnlySelectable;

    public FileChooserDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        pathView.setTextSize(18);
        pathView.setPadding(24, 24, 24, 24);
        root.addView(pathView);
        adapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                view.setText(isUp(position) ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
                view.setEnabled(isEnabled(position));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItem(position).isDirectory() || isSelectable(getItem(position));
            }
        };
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    loadFolder(file.getAbsolutePath());
                } else if (isSelectable(file)) {
                    for (OnFileSelectedListener listener : new ArrayList<>(listeners)) listener.onFileSelected(FileChooserDialog.this, file);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        createButton = new Button(context);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askName();
            }
        });
        selectButton = new Button(context);
        selectButton.setText("Select");
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnFileSelectedListener listener : new ArrayList<>(listeners)) listener.onFileSelected(FileChooserDialog.this, folder);
            }
        });
        buttons.addView(createButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(selectButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refresh();
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }

    /** Regular expression a file name must match to be chosen. */
    public void setFilter(String filter) {
        this.filter = filter;
        refresh();
    }

    public void setShowOnlySelectable(boolean showOnlySelectable) {
        this.showOnlySelectable = showOnlySelectable;
        refresh();
    }

    public void loadFolder(String path) {
        folder = new File(path);
        refresh();
    }

    /** In folder mode the current folder is chosen with the Select button and files cannot be chosen. */
    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        refresh();
    }

    public void setCanCreateFiles(boolean canCreateFiles) {
        this.canCreateFiles = canCreateFiles;
        refresh();
    }

    public void setShowFullPath(boolean showFullPath) {
        this.showFullPath = showFullPath;
        refresh();
    }

    private boolean isUp(int position) {
        return position == 0 && folder.getParentFile() != null;
    }

    private boolean isSelectable(File file) {
        return !folderMode && !file.isDirectory() && (filter == null || file.getName().matches(filter));
    }

    private void refresh() {
        files.clear();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() || !showOnlySelectable || isSelectable(child)) files.add(child);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        if (folder.getParentFile() != null) files.add(0, folder.getParentFile());
        adapter.notifyDataSetChanged();
        pathView.setText(showFullPath ? folder.getAbsolutePath() : folder.getName());
        createButton.setText(folderMode ? "New folder" : "New file");
        createButton.setVisibility(canCreateFiles ? View.VISIBLE : View.GONE);
        selectButton.setVisibility(folderMode ? View.VISIBLE : View.GONE);
    }

    private void askName() {
        final EditText name = new EditText(getContext());
        new AlertDialog.Builder(getContext()).setTitle(createButton.getText()).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = name.getText().toString().trim();
                        if (text.length() == 0) return;
                        for (OnFileSelectedListener listener : new ArrayList<>(listeners)) listener.onFileSelected(FileChooserDialog.this, folder, text);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
