/*
 * Lists music of one source type inside a parent SelectMusicFragment: device audio, a fixed
 * built-in list, or downloaded tracks. An AsyncTask builds the list off the main thread and then
 * swaps it into the adapter's shared musicList. A DownloadManager completion receiver is
 * registered when the view is created and unregistered when it is destroyed. For each finished
 * download it looks up the item in downloadingMusics, moves the "MVM_" file to its plain name and
 * refreshes that row. Clicks and scrolls are forwarded to the parent fragment.
 */
package com.landaria.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.MusicAdapter;

import com.landaria.slideshow.model.MusicItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.DownloadUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicListFragment extends Fragment implements MusicAdapter.OnItemClickListener {
    /**
     * A download is first saved as prefix plus name and then renamed; for example, "a.mp3" goes
     * from "MVM_a.mp3" to "<downloads folder>/a.mp3".
     */
    private static final String FILE_PREFIX = "MVM_";

    /**
     * Read from "key_music_type"; any value other than 1 or 2 loads device audio files.
     */
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_BUILT_IN = 1;
    public static final int TYPE_DOWNLOADED = 2;

    private ProgressBar progressBar;
    private View emptyView;
    private MusicAdapter adapter;

    private List<MusicItem> musicList;
    private int musicType;
    private LongSparseArray<MusicItem> downloadingMusics = new LongSparseArray<>();

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is returned when the extra is absent; that id, like any other id without an entry
            // in downloadingMusics, is ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            Logger.log("xxx download id: " + id);

            // Completion broadcasts for unrelated downloads arrive too; the isAdded check also
            // keeps requireContext from throwing after the fragment is detached.
            if (!isAdded() || downloadingMusics.get(id) == null) {
                return;
            }

            MusicItem myMusic = downloadingMusics.get(id);
            String fileName = FILE_PREFIX + myMusic.name;
            String oldPath = MediaUtils.getDownloadsFolder(requireContext()) + File.separator + fileName;
            myMusic.path = MediaUtils.getDownloadsFolder(requireContext()) + File.separator + myMusic.name;

            // Newer Android versions place the download in the public Downloads folder
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                File from = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                File to = new File(myMusic.path);
                // Any earlier file at the target path is deleted first, so the rename does not
                // collide with an old copy.
                if (to.exists()) {
                    to.delete();
                }
                from.renameTo(to);
            } else {
                File from = new File(oldPath);
                File to = new File(myMusic.path);
                if (to.exists()) {
                    to.delete();
                }
                from.renameTo(to);
            }

            // Duration is read from the moved file; clearing online and downloading makes the item
            // count as local from here on.
            myMusic.duration = MediaUtils.getVideoDuration(myMusic.path);
            myMusic.downloading = false;
            myMusic.online = false;
            // Matches by id, replaces the first match and redraws only that row.
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).id == myMusic.id) {
                    musicList.set(i, myMusic);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
            Toast.makeText(requireContext(), R.string.download_completed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Each name is looked up in the downloads folder, and its array index becomes the item id.
     */
    private String[] builtInMusicFiles = {
            "Sprirng.mp3"
    };

    public static MusicListFragment newInstance(int musicType) {
        Bundle args = new Bundle();
        args.putInt("key_music_type", musicType);

        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position, MusicItem music) {
        // The item is taken from musicList by position rather than from the music argument, and
        // the parent is assumed to be a SelectMusicFragment.
        if (getParentFragment() != null) {
            ((SelectMusicFragment) getParentFragment()).selectMusic(musicList.get(position));
        }
    }

    public void filterMusic(String s) {
        if (adapter != null) {
            adapter.filter(s);
        }
    }

    /**
     * The adapter is created in onViewCreated, so this must not be called before the view exists.
     */
    public List<MusicItem> getMusics() {
        return adapter.getItems();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; each new view registers the receiver
        // again, so each destroyed view must unregister it.
        requireContext().unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        musicType = getArguments().getInt("key_music_type");
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.text_no_music);

        // This list object is shared by the adapter, the receiver and LoadMusicTask, and is filled
        // in place rather than replaced.
        musicList = new ArrayList<>();
        adapter = new MusicAdapter(requireContext(), musicList, this);
        RecyclerView rvMusics = view.findViewById(R.id.rv_musics);
        rvMusics.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rvMusics.setAdapter(adapter);
        rvMusics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (getParentFragment() != null) {
                    ((SelectMusicFragment) getParentFragment()).hideSearchFocus();
                }
            }
        });
        // Runs on the thread pool instead of AsyncTask's default serial executor, so several list
        // fragments can load at the same time.
        new LoadMusicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        private List<MusicItem> loaded;

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            // The adapter shows musicList, so it changes here on the main thread only.
            if (loaded != null) {
                musicList.clear();
                musicList.addAll(loaded);
                adapter.setSourceList(loaded);
            }
            // If the background step left loaded null because the fragment was detached, musicList
            // stays empty and the empty view is shown.
            if (musicList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // requireContext would throw once the fragment is detached, so the task returns early
            // and leaves loaded null.
            if (!isAdded()) {
                return null;
            }
            if (musicType == TYPE_BUILT_IN) {
                String dirPath = MediaUtils.getDownloadsFolder(requireContext());
                List<MusicItem> musics = new ArrayList<>();
                for (int i = 0; i < builtInMusicFiles.length; i++) {
                    String file = builtInMusicFiles[i];
                    // A built-in track that exists on disk gets its full path and duration;
                    // otherwise the three-argument constructor gets only the bare file name, and
                    // no duration is read.
                    if (new File(dirPath, file).exists()) {
                        String path = dirPath + File.separator + file;
                        musics.add(new MusicItem(i, file, path, MediaUtils.getVideoDuration(path)));
                    } else {
                        musics.add(new MusicItem(i, file, file));
                    }
                }
                loaded = musics;
            } else if (musicType == TYPE_DOWNLOADED) {
                loaded = DownloadUtils.getDownloadedMusics(requireContext());
            } else {
                loaded = MediaUtils.getAudioFiles(requireContext());
            }
            return null;
        }
    }
}
