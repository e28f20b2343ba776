package com.evmeria.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmeria.R;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.Photo;
import models.PhotoAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotosAdapterTest {

    @Test
    public void bindsAdHeadersAndPhotosAndATappedHeaderSelectsItsDay() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Photo a = new Photo("a.png", Uri.parse("content://media/external/images/media/1"), 3000, 100);
        Photo b = new Photo("b.png", Uri.parse("content://media/external/images/media/2"), 2000, 200);
        Photo c = new Photo("c.png", Uri.parse("content://media/external/images/media/3"), 1000, 300);
        List<Object> items = new ArrayList<>(Arrays.asList(
                new Ad(), new PhotoAlbum(2000, 2, 300), a, b, new PhotoAlbum(1000, 1, 300), c));
        List<Photo> changed = new ArrayList<>();
        PhotosAdapter adapter = new PhotosAdapter(activity, items, new PhotosAdapter.PhotoActionListener() {
            @Override public void onAlbumLongClick(PhotoAlbum album) { }
            @Override public void onAlbumMoreClick(PhotoAlbum album) { }
            @Override public void onPhotoClick(Photo photo) { }
            @Override public void onPhotoLongClick(Photo photo) { }
            @Override public void onPhotoSelectionChanged(Photo photo) { changed.add(photo); }
        });
        adapter.setSelectionMode(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        TextView headline = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_headline);
        assertEquals("Headline", headline.getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Arrays.asList(a, b), adapter.getSelected());
        assertEquals(Arrays.asList(a, b), changed);
    }

    private static class Ad extends NativeAd {
        @Override public String getHeadline() { return "Headline"; }
        @Override public String getBody() { return "Body"; }
        @Override public String getCallToAction() { return "Install"; }
        @Override public Image getIcon() { return null; }
        @Override public Double getStarRating() { return 4.5; }
    }
}
