/*
 * Lets the user add, open and remove saved links stored in tb_link. Every change goes through
 * update, which runs the database work and a full reload on one background thread, then copies the
 * rows into mLinks on the UI thread and notifies the adapter. mLinks is the very list the adapter
 * reads, so it is changed only there, together with the notify call.
 */
package com.cybeno.secure.ui.shortcut;

import android.arch.persistence.room.Room;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeno.secure.R;
import com.cybeno.secure.localData.AppLinkDao;
import com.cybeno.secure.localData.VpnLinkAddress;
import com.cybeno.secure.localData.VpnSetDataBase;
import com.cybeno.secure.utils.LatoFontEditText;
import com.cybeno.secure.utils.itemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The user's favourite links, kept in tb_link. */
public class ShortActivity extends AppCompatActivity implements itemClickListener {
    /**
     * One thread keeps database work off the main thread, where Room refuses queries by default,
     * and runs each change and its reload in the order asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<VpnLinkAddress> mLinks = new ArrayList<>();
    private VpnSetDataBase mDataBase;
    private LinkAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short);
        // Built per activity and closed in onDestroy.
        mDataBase = Room.databaseBuilder(getApplicationContext(), VpnSetDataBase.class, "vpn_set_database").build();
        LatoFontEditText editLink = (LatoFontEditText) findViewById(R.id.edit_link);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyview_link);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LinkAdapter(mLinks, this);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.liear_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            // Trimmed first, so "  abc  " is stored as "abc" and blank input adds nothing.
            String link = editLink.getText().toString().trim();
            if (link.isEmpty()) {
                return;
            }
            editLink.setText("");
            // A new item keeps intId 0, which the insert turns into a fresh id.
            VpnLinkAddress item = new VpnLinkAddress();
            item.setLinkAddress(link);
            update(dao -> dao.insert(item));
        });
        // Empty work: only the first load of the stored links.
        update(dao -> {
        });
    }

    private interface Work {
        void run(AppLinkDao dao);
    }

    /** Runs the work on the database off the main thread, then shows the stored links. */
    private void update(Work work) {
        mExecutor.execute(() -> {
            AppLinkDao dao = mDataBase.appLinkDao();
            work.run(dao);
            // Reloading after every change gives the shown items their stored ids, which delete
            // needs.
            List<VpnLinkAddress> links = dao.getAll();
            runOnUiThread(() -> {
                mLinks.clear();
                mLinks.addAll(links);
                mAdapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void linkItemClick(int position) {
        String link = mLinks.get(position).getLinkAddress();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.contains("://") ? link : "http://" + link)));
    }

    @Override
    public void linkItemLongClick(int position) {
        VpnLinkAddress item = mLinks.get(position);
        // Deletes by the id that came with the item from getAll.
        update(dao -> dao.delete(item));
    }

    @Override
    protected void onDestroy() {
        // Closing is queued behind pending work, and shutdown still lets queued tasks run while
        // refusing new ones.
        mExecutor.execute(mDataBase::close);
        mExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Shows each link's text and reports taps and long presses by position to the listener; it
     * shares the activity's list rather than copying it.
     */
    static class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.Holder> {
        private final List<VpnLinkAddress> links;
        private final itemClickListener listener;

        LinkAdapter(List<VpnLinkAddress> links, itemClickListener listener) {
            this.links = links;
            this.listener = listener;
        }

        static class Holder extends RecyclerView.ViewHolder {
            TextView txtLink;

            Holder(View itemView) {
                super(itemView);
                txtLink = itemView.findViewById(R.id.txt_link);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_link, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int i) {
            holder.txtLink.setText(links.get(i).getLinkAddress());
            // Reads the position at click time, so it stays right after items shift without a
            // rebind.
            holder.itemView.setOnClickListener(v -> listener.linkItemClick(holder.getAdapterPosition()));
            holder.itemView.setOnLongClickListener(v -> {
                listener.linkItemLongClick(holder.getAdapterPosition());
                // true consumes the long press, so no ordinary click follows.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return links.size();
        }
    }
}
