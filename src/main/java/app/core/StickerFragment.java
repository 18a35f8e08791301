/*
 * Shows a sticker picker made of a horizontal category row and a six-column sticker grid, and
 * sends sticker taps to the listener given to newInstance. When the view is ready it checks that
 * the listener and category paths exist, finds its views, loads category 1 into the shared
 * stickers list and wires the Done button, which goes back through the host activity. Picking a
 * category reloads stickers for that number from StickerRepository and puts in a new adapter and
 * grid.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseEditFragment implements View.OnClickListener, StickerCategoryAdapter.CategoryListener {
    private RecyclerView categoryRecycler, stickerRecycler;
    private ConstraintLayout bottomBar;
    /**
     * Set only by newInstance, as plain fields rather than arguments, so in a fragment the
     * framework recreates, listener and paths are null.
     */
    private StickerAdapter.OnStickerClickListener listener;
    private ArrayList<String> paths;
    /**
     * Holds the current category; loadStickers clears and refills this one list, which is then
     * handed to a StickerAdapter.
     */
    private ArrayList<String> stickers = new ArrayList<>();

    public static StickerFragment newInstance(Bundle args, ArrayList<String> paths, StickerAdapter.OnStickerClickListener listener) {
        StickerFragment fragment = new StickerFragment();
        fragment.listener = listener;
        fragment.paths = paths;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment's view must already exist, because getView() is used directly.
     */
    private void findViews() {
        categoryRecycler = getView().findViewById(R.id.sticker_rview);
        stickerRecycler = getView().findViewById(R.id.recycle_sticker_child);
        bottomBar = getView().findViewById(R.id.sticker_bottombar);
    }

    /**
     * The category row scrolls horizontally and reports to this fragment. Category 1 is loaded
     * before the sticker adapter is built, so the first grid opens with stickers already in the
     * list.
     */
    private void setupRecyclers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        categoryRecycler.setLayoutManager(layoutManager);

        StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(getActivity(), paths).setCategoryListener(this);

        categoryRecycler.setAdapter(categoryAdapter);


        loadStickers(1);


        StickerAdapter stickerAdapter = new StickerAdapter(getActivity(), stickers).setOnStickerClickListener(listener);

        stickerRecycler.setAdapter(stickerAdapter);


        // Six stickers per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
        stickerRecycler.setLayoutManager(gridLayoutManager);
    }


    /**
     * Category numbers 1 through 8 each replace stickers with a copy of that category's repository
     * list. Any other number matches no case and leaves the list as it was.
     */
    private void loadStickers(int category) {
        List<String> paths = new ArrayList<>();

        switch (category) {
            case 1:
                paths.clear();
                this.stickers.clear();
                List<String> suggest = StickerRepository.getInstance().getStickers(1);
                for (int i = 0; i < suggest.size(); i++) {
                    this.stickers.add(suggest.get(i));
                }
                break;
            case 2:
                paths.clear();
                this.stickers.clear();
                List<String> stickerbirthday = StickerRepository.getInstance().getStickers(2);
                for (int i = 0; i < stickerbirthday.size(); i++) {
                    this.stickers.add(stickerbirthday.get(i));
                }
                break;

            case 3:
                paths.clear();
                this.stickers.clear();
                List<String> stickerfunny = StickerRepository.getInstance().getStickers(3);
                for (int i = 0; i < stickerfunny.size(); i++) {
                    this.stickers.add(stickerfunny.get(i));
                }
                break;


            case 4:
                paths.clear();
                this.stickers.clear();
                List<String> stickerlove = StickerRepository.getInstance().getStickers(4);
                for (int i = 0; i < stickerlove.size(); i++) {
                    this.stickers.add(stickerlove.get(i));
                }
                break;


            case 5:
                paths.clear();
                this.stickers.clear();
                List<String> stickername = StickerRepository.getInstance().getStickers(5);
                for (int i = 0; i < stickername.size(); i++) {
                    this.stickers.add(stickername.get(i));
                }
                break;


            case 6:
                paths.clear();
                this.stickers.clear();
                List<String> stickerlover = StickerRepository.getInstance().getStickers(6);
                for (int i = 0; i < stickerlover.size(); i++) {
                    this.stickers.add(stickerlover.get(i));
                }
                break;


            case 7:
                paths.clear();
                this.stickers.clear();
                List<String> stickertrend = StickerRepository.getInstance().getStickers(7);
                for (int i = 0; i < stickertrend.size(); i++) {
                    this.stickers.add(stickertrend.get(i));
                }
                break;


            case 8:
                paths.clear();
                this.stickers.clear();
                List<String> stickercutes = StickerRepository.getInstance().getStickers(8);
                for (int i = 0; i < stickercutes.size(); i++) {
                    this.stickers.add(stickercutes.get(i));
                }
                break;
        }
    }


    private void setupListeners() {
        findView(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onViewReady() {
        // Without a listener or category paths, as after the framework recreates the fragment, the
        // picker cannot work, so it takes itself off the back stack and skips setup.
        if (listener == null || paths == null) {
            requireActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // findViews must run first, because setupRecyclers uses the recycler fields it fills.
        findViews();
        setupRecyclers();
        setupListeners();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            goBack();
        }
    }

    @Override
    public void onCategorySelected(int position) {
        Logger.log("xxxxxx possss " + (position + 1));
        loadStickers(position + 1);
        StickerAdapter stickerAdapter = new StickerAdapter(getActivity(), stickers);
        stickerAdapter.setOnStickerClickListener(listener);
        stickerRecycler.setAdapter(stickerAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
        stickerRecycler.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_mv, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onReset() {

    }

    /**
     * Uses the activity field inherited from BaseEditFragment to run the host's back handling.
     */
    public void goBack() {
        activity.onBackPressed();
    }
}
