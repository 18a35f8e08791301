/*
 * Lets the user choose the folder where output is saved, showing external storage as a tree three
 * levels deep built only from visible, readable, writable directories. currentPath holds the
 * choice. It is set by tapping a node, by creating a folder in the dialog, or by the default
 * button. confirmSelection then stores it in preferences, broadcasts it inside the app under
 * path_save_file and pops the back stack. onViewCreated builds the tree and the bottom buttons in
 * initViews, then the toolbar with its back and add-folder actions.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.landaria.slideshow.activity.MainActivity;
import com.landaria.slideshow.treeview.view.TreeView;
import com.landaria.slideshow.util.AppConstants;
import com.landaria.slideshow.util.FontUtils;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.util.StorageUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.core.CreateFolderDialog;
import app.core.FileNodeBinder;
import app.core.FolderDialogListener;
import app.core.FolderTreeNode;

public class SelectFolderFragment extends Fragment implements
        FolderTreeNode.OnNodeClickListener,
        FolderDialogListener,
        View.OnClickListener {

    private TextView defaultButton, selectButton;
    /**
     * Parallel lists filled by listDirectories: entry i of folderPaths and of folderNames describe
     * the same top-level folder, and buildTree walks them by index.
     */
    List<String> folderPaths = new ArrayList<>();
    List<String> extraPaths = new ArrayList<>();
    List<String> folderNames = new ArrayList<>();
    List<String> extraNames = new ArrayList<>();
    FolderTreeNode rootNode;
    String externalRootPath, filePathKey;
    /**
     * Never assigned in this class; while it is null, Arrays.sort orders files by File's natural
     * ordering, which compares path names.
     */
    Comparator<? super File> fileComparator;
    private TextView storageLabel;
    private TextView previewFolderText;
    private TreeView treeView;
    /**
     * Selected folder, kept with a trailing slash. It is null until the user picks or creates one,
     * and each method that reads it supplies its own default.
     */
    String currentPath;
    private Toolbar toolbar;
    private static final String longFolderNameHint = "Very long name for folder";
    private CreateFolderDialog createFolderDialog;

    public interface OnFolderChangedListener {
        void onFolderChanged();
    }

    /**
     * Adapter over a string list whose item ids equal their positions.
     */
    private class StringListAdapter extends ArrayAdapter<String> {

        public StringListAdapter(Context context, List<String> strings) {
            super(context, android.R.layout.simple_list_item_1, strings);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Appends each visible, readable, writable subdirectory of root to the folder lists without
     * clearing them first, so a second call duplicates entries. listFiles returns null when root
     * is not a readable directory, and then nothing is added.
     */
    private void listDirectories(String root) {
        File file = new File(root);
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files, fileComparator);
            for (File value : files) {
                if (!value.isHidden() && value.canRead()
                        && value.canWrite() && !value.isFile() && value.isDirectory()) {
                    folderPaths.add(value.getPath());
                    folderNames.add(value.getName());
                }
            }
        }
    }

    /**
     * Leaves without saving a path; unlike confirmSelection, no choose_folder broadcast is sent.
     * The bottom bar is MainActivity's; other hosts (the video editor) have none.
     */
    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
        getContext().sendBroadcast(new Intent("ISlideshowMakeraction_show_dialog_save"));
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setBottomBarVisible(false);
    }

    // Adds each listed folder with two levels of its readable, writable subfolders.
    private void buildTree(FolderTreeNode rootNode) {
        for (int i = 0; i < folderNames.size(); i++) {
            FileNodeBinder.FileNodeData data = new FileNodeBinder.FileNodeData(R.string.ic_folder,
                    folderNames.get(i), folderPaths.get(i));
            FolderTreeNode node = new FolderTreeNode(data);
            List<String> subPaths = new ArrayList<>();
            List<String> subNames = new ArrayList<>();
            File file = new File(folderPaths.get(i));
            File[] files = file.listFiles();
            // A top-level folder whose listing returns null is left out of the tree entirely,
            // because addChildren below runs only inside this check.
            if (files != null) {
                Arrays.sort(files, fileComparator);
                for (File value : files) {
                    if (!value.isHidden() && value.canRead()
                            && value.canWrite() && !value.isFile() && value.isDirectory()) {
                        subPaths.add(value.getPath());
                        subNames.add(value.getName());
                        FileNodeBinder.FileNodeData subData =
                                new FileNodeBinder.FileNodeData(R.string.ic_folder,
                                        value.getName(), value.getPath());
                        FolderTreeNode subNode = new FolderTreeNode(subData);
                        File subFolder = new File(value.toString());
                        File[] subSubFiles = subFolder.listFiles();
                        // Likewise, a subfolder joins its parent only when its own listing
                        // succeeds. Third-level folders get no children, so for DCIM/Camera/Trips
                        // the Trips node appears but nothing under it.
                        if (subSubFiles != null) {
                            Arrays.sort(subSubFiles, fileComparator);
                            for (File subSubValue : subSubFiles) {
                                if (!subSubValue.isHidden() && subSubValue.canRead()
                                        && subSubValue.canWrite() && !subSubValue.isFile()
                                        && subSubValue.isDirectory()) {
                                    FileNodeBinder.FileNodeData subSubData =
                                            new FileNodeBinder.FileNodeData(R.string.ic_folder,
                                                    subSubValue.getName(), subSubValue.getPath());
                                    FolderTreeNode subSubNode = new FolderTreeNode(subSubData);
                                    subNode.addChild(subSubNode);
                                }
                            }
                            node.addChild(subNode);
                        }
                    }
                }
                rootNode.addChildren(node);
            }
        }
    }

    private boolean onAddFolderMenuClick(MenuItem menuItem) {
        return showCreateFolderDialog();
    }

    /**
     * With no selection yet, the dialog starts at the storage root. Returning true marks the menu
     * click as handled.
     */
    private boolean showCreateFolderDialog() {
        if (currentPath == null) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        createFolderDialog = new CreateFolderDialog(getContext(), this, "ISlideshowMaker", getString(R.string.create_folder), currentPath);
        createFolderDialog.build();
        createFolderDialog.show();
        return true;
    }

    public static SelectFolderFragment newInstance() {
        final Bundle args = new Bundle();
        final SelectFolderFragment fragment = new SelectFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFolderNameRequired() {
        Toast.makeText(getContext(), getString(R.string.input_name_folder), Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog calls this with the new folder's full path. The folder is created if missing and
     * chosen at once, so confirmSelection closes this screen straight away.
     */
    @Override
    public void onFolderCreated(String folderName, String completePath) {
        File file = new File(completePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        previewFolderText.setText(completePath);
        currentPath = completePath + "/";
        confirmSelection();
    }

    @Override
    public void onInvalidFolderName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDialogCancel() {
        dismissDialog();
    }

    /**
     * Needs the inflated view, so it runs from onViewCreated. The back arrow leaves without
     * saving, and the add item opens the create-folder dialog.
     */
    public void setupToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((v) -> {
            onBackClicked(v);
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.inflateMenu(R.menu.menu_add_folder);
        toolbar.getMenu().findItem(R.id.item_add).setOnMenuItemClickListener((menuItem) -> onAddFolderMenuClick(menuItem));
    }

    /**
     * Falls back to AppConstants.ROOT_PATH when nothing was picked. setPackage keeps the
     * choose_folder broadcast inside this app. requireContext and requireActivity throw
     * IllegalStateException if the fragment is no longer attached.
     */
    public void confirmSelection() {
        if (currentPath == null) currentPath = AppConstants.ROOT_PATH + "/";
        PreferenceUtils.saveSelectedPath(requireContext(), currentPath);
        requireContext().sendBroadcast(new Intent("ISlideshowMakeraction_choose_folder").setPackage(requireContext().getPackageName())
                .putExtra("path_save_file", currentPath));
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows again the last dialog built by showCreateFolderDialog; does nothing if none was built.
     */
    public void reshowDialog() {
        if (createFolderDialog != null) {
            createFolderDialog.show();
        }
    }

    @Override
    public void onNodeClick(FolderTreeNode node, Object value) {
        // Every node built in this class carries a FileNodeData, so the cast holds for them.
        // Clicking /storage/emulated/0/DCIM sets both currentPath and the preview to
        // /storage/emulated/0/DCIM/.
        FileNodeBinder.FileNodeData data = (FileNodeBinder.FileNodeData) value;
        currentPath = data.path + "/";
        previewFolderText.setText(data.path + "/");
    }

    public void initViews(View rootView) {
        storageLabel = rootView.findViewById(R.id.tv_show);
        selectButton = rootView.findViewById(R.id.tv_select);
        defaultButton = rootView.findViewById(R.id.tv_default);
        previewFolderText = rootView.findViewById(R.id.tv_preview_folder);
        storageLabel.setText("[" + AppConstants.ROOT_PATH + ": " + getString(R.string.show_preview_folder) + "]");
        defaultButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        FontUtils.applyFont(storageLabel);
        ViewGroup container = getView().findViewById(R.id.container);
        // The hidden root from createRoot holds a single storage node, whose children come from
        // the folder lists filled just below.
        FolderTreeNode root = FolderTreeNode.createRoot();

        filePathKey = "File_Path";
        externalRootPath = Environment.getExternalStorageDirectory().toString();
        listDirectories(externalRootPath);

        ArrayList<String> storagePaths = StorageUtils.getStoragePaths(getContext());
        // Space figures come from the first storage path, so an empty list throws
        // IndexOutOfBoundsException. Used space is total minus available: 64 GB total with 20 GB
        // free labels the root about 44 GB/64 GB.
        long totalSpace = StorageUtils.getTotalSpace(storagePaths.get(0));
        long availableSpace = StorageUtils.getAvailableSpace(storagePaths.get(0));

        String capacity = Formatter.formatFileSize(getContext(), (totalSpace - availableSpace));
        String maxCapacity = Formatter.formatFileSize(getContext(), totalSpace);

        String rootName = getString(R.string.internal_storage) + "(" + capacity + "/" + maxCapacity + ")";

        FileNodeBinder.FileNodeData rootNodeData =
                new FileNodeBinder.FileNodeData(R.string.ic_phone2, rootName, externalRootPath);
        rootNode = new FolderTreeNode(rootNodeData);
        buildTree(rootNode);
        root.addChildren(rootNode);

        treeView = new TreeView(getActivity(), root);
        treeView.setSelectionEnabled(true);
        treeView.setStyle(R.style.TreeNodeStyleCustom);
        treeView.setNodeBinder(FileNodeBinder.class);
        // Clicks come back to onNodeClick, and FileNodeBinder draws each node from its
        // FileNodeData.
        treeView.setOnNodeClickListener(this);

        container.addView(treeView.getView());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_folder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupToolbar();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_default) {
            // The default button forces external storage/ISlideshowMaker/ and creates it if absent
            // before confirming. tv_select confirms whatever currentPath holds, even null, which
            // confirmSelection replaces.
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ISlideshowMaker" + File.separator;
            File file = new File(currentPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            confirmSelection();
        } else if (id == R.id.tv_select) {
            confirmSelection();
        }
    }

    public void dismissDialog() {
        // Does nothing when no dialog was ever built.
        if (createFolderDialog != null) {
            createFolderDialog.dismiss();
        }
    }

    private OnFolderChangedListener folderListener;

    public void setFolderListener(OnFolderChangedListener folderListener) {
        this.folderListener = folderListener;
    }

}
