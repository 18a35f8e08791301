/*
 * Lets the user pick a folder to save into and returns it to the caller as "path_save_file" with
 * RESULT_OK. onCreate fills folderPaths and folderNames from the external storage root. It then
 * hangs a storage node, labelled with used and total space, under the tree root, and
 * buildFolderTree adds folders below that node. Tapping a node, pressing the default button, or
 * creating a folder each set selectedPath. The select button, the default button and a created
 * folder then finish through confirmSelection. newInstance builds a SelectFolderFragment, not this
 * activity.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.AdBannerBuilder;
import app.core.CreateFolderDialog;
import app.core.FileNodeBinder;
import app.core.FolderDialogListener;
import app.core.FolderTreeNode;

import com.landaria.slideshow.treeview.view.TreeView;
import com.landaria.slideshow.util.AppConstants;
import com.landaria.slideshow.util.FontUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.StorageUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SelectFolderActivity extends AppCompatActivity implements FolderTreeNode.OnNodeClickListener, FolderDialogListener, View.OnClickListener {

    private TreeView treeView;
    private TextView storagePathText;
    private TextView selectButton;

    /**
     * Parallel lists: index i of folderPaths and folderNames describe the same top-level folder,
     * and buildFolderTree reads them by shared index.
     */
    List<String> folderPaths = new ArrayList<>();
    List<String> tempPaths = new ArrayList<>();
    List<String> folderNames = new ArrayList<>();
    List<String> tempNames = new ArrayList<>();

    private TextView defaultButton;

    String externalPath;
    String fileKey;
    private static final String longFolderNameHint = "Very long name for folder";

    private CreateFolderDialog createFolderDialog;
    private TextView previewFolderText;

    private FrameLayout adContainer;
    /**
     * Path returned to the caller; each value this class assigns ends with a slash.
     */
    String selectedPath;

    /**
     * Passed to every Arrays.sort call here; when it is null, Arrays.sort falls back to File's
     * natural order, which compares pathnames.
     */
    Comparator<? super File> fileSorter;
    FolderTreeNode rootNode;
    private FolderSelectListener folderListener;

    public interface FolderSelectListener {
        void onFolderSelected();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_default) {
            // The default folder sits directly under external storage and is created on demand;
            // the trailing slash matches the other selected paths.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ISlideshowMaker/";
            File target = new File(path);
            if(!target.exists()) {
                target.mkdirs();
            }
            selectedPath = path;
            confirmSelection();
        } else if(id==R.id.tv_select) {
            confirmSelection();
        }
    }

    private class StringListAdapter extends ArrayAdapter<String> {

        public StringListAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        /**
         * Uses the list position as the stable item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void initViews() {

        storagePathText = (TextView) findViewById(R.id.tv_show);
        selectButton = (TextView) findViewById(R.id.tv_select);
        defaultButton = (TextView) findViewById(R.id.tv_default);
        previewFolderText = (TextView) findViewById(R.id.tv_preview_folder);

        // The header shows the root path alongside the preview-folder label in brackets.
        storagePathText.setText("["+AppConstants.ROOT_PATH+
            ": "+getString(R.string.show_preview_folder)+"]");

        defaultButton.setOnClickListener(this::onClick);
        selectButton.setOnClickListener(this::onClick);

        FontUtils.applyFont(storagePathText);
    }

    private void setupToolbar() {
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.inflateMenu(R.menu.menu_add_folder);
        // Menu clicks go to onAddFolderClick, which returns true so the click counts as handled.
        toolbar.getMenu().findItem(R.id.item_add).setOnMenuItemClickListener(this::onAddFolderClick);
    }

    private void loadAd() {
        adContainer = (FrameLayout) findViewById(R.id.fl_ad_banner);
        AdBannerBuilder.with(this, adContainer)
                .setAdUnitId(getString(R.string.admob_banner_id))
                .load();
    }

    public static SelectFolderFragment newInstance() {

        Bundle args = new Bundle();
        SelectFolderFragment fragment = new SelectFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends to folderPaths and folderNames without clearing them, so calling it twice would list
     * folders twice.
     */
    private void loadFolders(String path) {
        File child = new File(path);
        File[] files = child.listFiles();
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added.
        if(files!=null) {
            Arrays.sort(files, fileSorter);
            for (File file : files) {
                // Only visible folders that are both readable and writable are kept, since the
                // chosen folder is used for saving.
                if (!file.isHidden()) {
                    if (file.canRead() && file.canWrite()) {
                        if (!file.isFile() && file.isDirectory()) {
                            folderPaths.add(file.getPath());
                            folderNames.add(file.getName());
                        }
                    }
                }
            }
        }
    }

    private boolean onAddFolderClick(MenuItem item) {
        return showCreateFolderDialog();
    }

    // Builds up to three folder levels below the given node.
    private void buildFolderTree(FolderTreeNode parent) {

        // A top-level node is attached to parent only when its own listing succeeds, so folders
        // whose listFiles returns null are left out of the tree.
        for (int i=0; i<folderNames.size(); i++) {
            FolderTreeNode node = new FolderTreeNode(new FileNodeBinder.FileNodeData(R.string.ic_folder,
                folderNames.get(i), folderPaths.get(i)));

            List<String> subPaths = new ArrayList<>();
            List<String> subNames = new ArrayList<>();
            File secondChild = new File(folderPaths.get(i));
            File[] secondFiles = secondChild.listFiles();
            if(secondFiles!=null) {
                Arrays.sort(secondFiles, fileSorter);
                for (File file : secondFiles) {
                    if (!file.isHidden()) {
                        if (file.canRead() && file.canWrite()) {
                            if (!file.isFile() && file.isDirectory()) {
                                subPaths.add(file.getPath());
                                subNames.add(file.getName());

                                FolderTreeNode subNode = new FolderTreeNode(new FileNodeBinder.FileNodeData(R.string.ic_folder,
                                    file.getName(), file.getPath()));

                                File thirdChild = new File(file.toString());
                                File[] thirdFiles = thirdChild.listFiles();

                                // A second-level folder is attached only when its own listing
                                // succeeds, even if it has no subfolders; the third level is the
                                // deepest built.
                                if(thirdFiles!=null) {
                                    Arrays.sort(thirdFiles, fileSorter);
                                    for (File thirdFile : thirdFiles) {
                                        if (!thirdFile.isHidden()) {
                                            if (thirdFile.canRead() && thirdFile.canWrite()) {
                                                if (!thirdFile.isFile() && thirdFile.isDirectory()) {
                                                    FolderTreeNode subSubNode = new FolderTreeNode(new FileNodeBinder.FileNodeData(R.string.ic_folder,
                                                        thirdFile.getName(), thirdFile.getPath()));
                                                    subNode.addChild(subSubNode);
                                                }
                                            }
                                        }
                                    }
                                    node.addChild(subNode);
                                }
                            }
                        }
                    }
                }
                parent.addChildren(node);
            }
        }
    }

    private boolean showCreateFolderDialog() {
        // With nothing tapped yet, the dialog creates the new folder under the root path.
        if(selectedPath==null) {
            selectedPath = AppConstants.ROOT_PATH + "/";
        }
        // This activity is passed as the dialog's listener, so the dialog reports back through
        // onFolderCreated, onInvalidFolderName, onFolderNameRequired and onDialogCancel.
        createFolderDialog = new CreateFolderDialog(this, this, "ISlideshowMaker", getString(R.string.create_folder), selectedPath);
        createFolderDialog.build();
        createFolderDialog.show();
        return true;
    }

    @Override
    public void onFolderNameRequired() {
        Toast.makeText(this, getString(R.string.input_name_folder), Toast.LENGTH_SHORT).show();
    }

    public void confirmSelection() {
        // Pressing select without tapping a node returns the root path.
        if(selectedPath==null) {
            selectedPath = AppConstants.ROOT_PATH+"/";
        }

        Intent data = new Intent();
        data.putExtra("path_save_file", selectedPath);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onFolderCreated(String folderName, String path) {
        Logger.debug("xxx  "+path);
        File file = new File(path);
        // mkdirs also creates any missing parent folders, and the folder is then returned at once
        // without another tap.
        if(!file.exists()) {
            file.mkdirs();
        }
        previewFolderText.setText(path);
        // The slash is added so the created folder's path has the same form as paths from node
        // taps.
        selectedPath = path+"/";
        confirmSelection();
    }

    @Override
    public void onInvalidFolderName() {
        Toast.makeText(this, getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    public void setFolderListener(FolderSelectListener folderListener) {
        this.folderListener = folderListener;
    }

    public void showCreateDialog() {
        if(createFolderDialog!=null) {
            createFolderDialog.show();
        }
    }

    @Override
    public void onDialogCancel() {
        dismissCreateDialog();
    }

    public void dismissCreateDialog() {
        if(createFolderDialog!=null) {
            createFolderDialog.dismiss();
        }
    }

    @Override
    public void onNodeClick(FolderTreeNode node, Object value) {
        // Every node built in this class carries a FileNodeData, so the cast holds for taps in
        // this tree.
        FileNodeBinder.FileNodeData nodeData = (FileNodeBinder.FileNodeData) value;
        // Tapping only records the choice and updates the preview text; the select button is
        // needed to return it.
        selectedPath = nodeData.path+"/";
        previewFolderText.setText(nodeData.path+"/");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_folder);

        initViews();
        setupToolbar();
        loadAd();

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        FolderTreeNode root = FolderTreeNode.createRoot();

        fileKey = "File_Path";

        externalPath = Environment.getExternalStorageDirectory().toString();
        loadFolders(externalPath);

        // The space figures come from the first path in the mounted list, while the folders are
        // listed from the external storage root.
        ArrayList<String> mounted = StorageUtils.getStoragePaths(this);

        long total = StorageUtils.getTotalSpace(mounted.get(0));
        long available = StorageUtils.getAvailableSpace(mounted.get(0));
        // Used space is derived from the two readings; for example, 64 GB total with 24 GB
        // available gives 40 GB used, and the label reads "(40 GB/64 GB)".
        long used = total - available;

        String usedText = Formatter.formatFileSize(this, used);
        String totalText = Formatter.formatFileSize(this, total);
        String text = getString(R.string.internal_storage)+"("+usedText+"/"+totalText+")";

        FolderTreeNode node = new FolderTreeNode(new FileNodeBinder.FileNodeData(R.string.ic_phone2, text,
            externalPath));
        // rootNode keeps the storage node, not the tree root that the TreeView receives.
        rootNode = node;

        buildFolderTree(node);
        root.addChildren(node);

        treeView = new TreeView(this, root);
        treeView.setSelectionEnabled(true);
        treeView.setStyle(R.style.TreeNodeStyleCustom);
        // The TreeView creates the binder from this class to draw each FileNodeData, and taps
        // arrive at onNodeClick.
        treeView.setNodeBinder(FileNodeBinder.class);
        treeView.setOnNodeClickListener(this);

        container.addView(treeView.getView());
    }

    public int getLayoutResId() {
        return R.layout.fragment_select_folder;
    }
}
