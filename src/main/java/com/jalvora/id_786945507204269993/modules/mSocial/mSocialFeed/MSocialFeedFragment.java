/*
 * Shows a social feed and keeps each post's comment count and likes up to date. onRedrawView asks
 * for the feed, and showFeed builds the list and a fresh adapter; the adapter then calls getStats
 * for each post, and showStats writes those replies back into the matching items. A like tap goes
 * through onLikeClick: for a logged-in user it sends POST or DELETE, otherwise it parks the post
 * in pendingLike and opens the log-in. After a successful log-in, onActivityResult reloads all
 * likes and then replays the parked like. Replies arrive in onRestRequestCallback and are routed
 * by request code, with like replies also going to showStats.
 */
package com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.enduser.SocialUser;
import com.jalvora.id_786945507204269993.enduser.SocialUserManager;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mSocial.report.Report;
import com.jalvora.id_786945507204269993.modules.mSocial.report.ReportDialog;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social feed module: lists the posts of the feed newest first, loads each post's comment count
 * and likes, likes and unlikes a post for the logged-in end user (asking for a log-in when there is
 * none), reports a tapped post through ReportDialog and opens the end user's profile (or the log-in).
 */
public class MSocialFeedFragment extends MainFragment implements SocialFeedRecyclerAdapter.OnSocialItemClickListener,
        SocialFeedRecyclerAdapter.GetStatsListener, ReportDialog.IReportDialog {

    /**
     * These request codes only tell the REST replies apart in onRestRequestCallback, so their
     * values just need to differ from each other.
     */
    private static final int REQUEST_FEED = 759001;
    private static final int REQUEST_STATS = 759002;
    private static final int REQUEST_LIKE = 759003;
    private static final int REQUEST_REPORT = 759004;
    // MainFragment.openLogin answers under this code
    private static final int REQUEST_LOGIN = 1113322;

    View root;
    RecyclerView recyclerView;
    CustomTextView textProfile;
    SocialFeedRecyclerAdapter adapter;

    // The post whose like waits for the log-in
    SocialFeedItem pendingLike;

    public MSocialFeedFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in root. When the fragment's view is recreated, the same
        // tree is returned, so it is first detached from its old parent; a view that still has a
        // parent cannot be added to another.
        if (root == null) {
            root = inflater.inflate(R.layout.msocial_feed, container, false);
            recyclerView = root.findViewById(R.id.socialFeed_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            textProfile = root.findViewById(R.id.socialFeed_profile);
            // The label opens the profile for a logged-in user and the log-in form otherwise,
            // decided at tap time rather than when the view is built.
            textProfile.setOnClickListener(v -> openLogin(isLoggedIn(getSocialUser()) ? "mode_profile" : "mode_login"));
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        root.setBackgroundColor(Color.parseColor(getLayoutHelper().getContent().getColors().getBackground()));
        textProfile.setFontProperties(getLayoutHelper().getContent().getFonts().getText());
        textProfile.setColor(getLayoutHelper().getContent().getColors().getLink());

        // Each redraw reloads the whole feed, which replaces the adapter in showFeed.
        String url = getString(R.string.social_api_url) + getString(R.string.api_social_feeds) + "/" + getModID();
        restRequest(new Rest.Builder(getActivity(), url, getAppId()), getTag(), REQUEST_FEED);
    }

    /**
     * Builds social_api_url + api_social_posts + "/" + postId + the endpoint string. showStats
     * later reads the post id back from the segment before the last, so the endpoint is expected
     * to add exactly one path segment.
     */
    private String postURL(String postId, int endpoint) {
        return getString(R.string.social_api_url) + getString(R.string.api_social_posts) + "/" + postId + getString(endpoint);
    }

    /**
     * Null users, expired sessions and users of type "anonymous" all count as logged out.
     */
    private boolean isLoggedIn(SocialUser user) {
        return user != null && !user.isExpired() && !"anonymous".equals(user.getType());
    }

    /**
     * Called by the adapter for one post; the reply comes back under REQUEST_STATS and lands in
     * showStats.
     */
    @Override
    public void getStats(String id) {
        restRequest(new Rest.Builder(getActivity(), postURL(id, R.string.api_social_stats), getAppId()), getTag(), REQUEST_STATS);
    }

    /**
     * A liked post is unliked with DELETE and an unliked one is liked with POST. The choice rests
     * on the item's liked flag, which showStats sets from the server's like list.
     */
    @Override
    public void onLikeClick(SocialFeedItem item) {
        SocialUser user = getSocialUser();
        if (!isLoggedIn(user)) {
            pendingLike = item;
            openLogin("mode_login");
            return;
        }
        Rest.Builder builder = new Rest.Builder(getActivity(), postURL(item.getId(), R.string.api_social_likes), getAppId())
                .method(item.isLiked() ? "DELETE" : "POST")
                .headers(new SocialUserManager(getActivity(), getAppId()).getAuthHeader(user));
        restRequest(builder, getTag(), REQUEST_LIKE);
    }

    @Override
    public void onItemClick(SocialFeedItem item) {
        ReportDialog reportDialog = ReportDialog.newInstance(item.getId());
        // The dialog reports back through IReportDialog on its target fragment, so this fragment
        // receives onSendReport or onCancelReport.
        reportDialog.setTargetFragment(this, 0);
        reportDialog.show(getFragmentManager(), ReportDialog.TAG);
    }

    @Override
    public void onSendReport(Report report) {
        // If putting the reason fails, the error is only printed and the report still goes out
        // with an empty body.
        JSONObject body = new JSONObject();
        try {
            body.put("reason", report.getReason());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rest.Builder builder = new Rest.Builder(getActivity(), postURL(report.getComment_id(), R.string.api_social_reports), getAppId())
                .method("POST")
                .body(body);
        SocialUser user = getSocialUser();
        // The auth header is added for any stored user, even an expired or anonymous one; with no
        // user the report is sent without it.
        if (user != null) {
            builder.headers(new SocialUserManager(getActivity(), getAppId()).getAuthHeader(user));
        }
        restRequest(builder, getTag(), REQUEST_REPORT);
    }

    /**
     * Nothing is sent until a report is confirmed, so a cancel has nothing to undo.
     */
    @Override
    public void onCancelReport() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            // The likes shown were those of no user: reload them for the new one, then do the waiting like,
            // whose reply brings that post's likes (a stats reply racing it could undo them)
            if (adapter != null) {
                // The waiting post is skipped here because its like request, sent next, returns
                // its likes anyway.
                for (SocialFeedItem item : adapter.getFeedItems()) {
                    if (item != pendingLike) getStats(item.getId());
                }
            }
            if (pendingLike != null) {
                onLikeClick(pendingLike);
            }
        }
        // Cleared after every result, including a cancelled log-in, so a later log-in does not
        // replay an old like.
        pendingLike = null;
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);
        // A reply may arrive after the fragment was detached, when getString, getActivity and the
        // views are no longer usable.
        if (!isAdded()) {
            return;
        }
        // Only the first response of the list is read.
        Response res = responses.get(0);
        // Feed and stats replies other than 200 are dropped silently, leaving the list as it was.
        if (requestCode == REQUEST_FEED && res.getResponseCode() == 200) {
            showFeed(res.getBody());
        } else if ((requestCode == REQUEST_STATS || requestCode == REQUEST_LIKE) && res.getResponseCode() == 200) {
            showStats(res);
        } else if (requestCode == REQUEST_LIKE && res.getResponseCode() == 401) {
            // The token is no longer valid
            openLogin("mode_login");
        } else if (requestCode == REQUEST_REPORT) {
            // Reports are the only request whose outcome is shown to the user, whether it
            // succeeded or not.
            Snackbar.make(root, res.getResponseCode() == 200 ? R.string.social_report_sent : R.string.social_report_refused, Snackbar.LENGTH_LONG).show();
        }
    }

    private void showFeed(String body) {
        ArrayList<SocialFeedItem> items = new ArrayList<>();
        try {
            JSONArray posts = new JSONArray(body);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                // Posts that SocialFeedItem.fromJSON turns into null are left out. A parse error
                // midway keeps the posts read so far, and they are still shown.
                SocialFeedItem item = SocialFeedItem.fromJSON(post, post.optJSONObject("comments"));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Orders the posts by SocialFeedItem's own compareTo.
        Collections.sort(items);

        // A new adapter is made on every feed reply, with this fragment as both its click listener
        // and its stats listener.
        adapter = new SocialFeedRecyclerAdapter(getActivity(), items, getLayoutHelper(), this, this, getAppId());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads {comments:{count}, likes:[{id,name,username}]} of the post named in the request path
     * (…/posts/&lt;id&gt;/stats or …/likes).
     */
    private void showStats(Response res) {
        // Stats that arrive before the first feed reply have no items to go to and are dropped.
        if (adapter == null) {
            return;
        }
        // For a path like /api/posts/42/stats, the split gives "", "api", "posts", "42", "stats",
        // so index length - 2 picks "42".
        String[] path = res.getUrl().getPath().split("/");
        String postId = path[path.length - 2];
        SocialUser user = getSocialUser();
        try {
            JSONObject body = new JSONObject(res.getBody());
            JSONArray likes = body.getJSONArray("likes");
            for (SocialFeedItem item : adapter.getFeedItems()) {
                if (!postId.equals(item.getId())) {
                    continue;
                }
                // The likes are rebuilt from scratch, so a like undone on the server disappears.
                // liked turns true only when a user is logged in and that user's username appears
                // in the list.
                item.getSocialLikeItems().clear();
                item.setLiked(false);
                for (int i = 0; i < likes.length(); i++) {
                    SocialLikeItem like = SocialLikeItem.fromJSON(likes.getJSONObject(i));
                    item.addSocialLikeItem(like);
                    if (isLoggedIn(user) && like.getUsername().equals(user.getUserName())) {
                        item.setLiked(true);
                    }
                }
            }
            // Counts reach the adapter once, after all matching items were updated. A missing
            // "comments" object throws here after the like lists were already replaced, leaving
            // the shown counts as they were.
            adapter.updateStats(body.getJSONObject("comments").getInt("count"), likes.length(), postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
