/*
 * Turns a handler string from app content plus a feed URI into an Android Intent that opens a
 * matching in-app screen or an outside app. resolveType splits the trimmed string at its first
 * space into a handler word and a modifier, then keyword-matches the whole string to a
 * HandlerType. The feed setters store the data and can force the PDF type from the path's
 * extension. getIntent validates the type and feed, picks an activity class through
 * resolveActivity, and fills in data, flags and extras; loadHandler starts that Intent and shows a
 * toast on failure. Instances are mutable: copy duplicates the state and reuse clears it.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.FileUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.ParseUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class NavigationHandler {
    /**
     * Starts as Undefined; getIntent refuses to build an Intent until resolveType or checkFeedUri
     * sets something else.
     */
    protected HandlerType type = HandlerType.Undefined;
    /**
     * When priorityFeedUri is non-null, getFeedUri returns it instead of feedUri, so it also
     * decides the Intent data and the PDF check.
     */
    protected Uri feedUri, priorityFeedUri;
    protected URL shortUrl;

    /**
     * Sent to the target activity as the boolean extra "subtab".
     */
    protected boolean subtabHandler;
    /**
     * Text after the first space of the handler string, sent as the "modifier" extra; it stays
     * null when there is no such second part.
     */
    private String modifier;
    private String handler;
    /**
     * The trimmed full handler string, modifier included; toString returns it and getIntent sends
     * it as "handlerName".
     */
    private String originalHandler;
    private String altTitle;
    /**
     * Filled by resolveActivity; a type with no case there leaves whatever class the field already
     * held.
     */
    private Class activity;
    private Context context;
    /**
     * Custom string extras from setExtra, copied into the Intent after the fixed extras.
     */
    private HashMap<String, String> extras = new HashMap<String, String>();

    public NavigationHandler() {
    }

    public NavigationHandler(String handlerType) {
        this();
        resolveType(handlerType);
    }

    /**
     * The feed is stored before resolveType runs, so its checkFeedUri call can already turn a
     * ".pdf" feed into the PDF type.
     */
    public NavigationHandler(String handlerType, String feedSource) {
        this();
        feedUri = Uri.parse(feedSource);
        resolveType(handlerType);
    }

    public NavigationHandler(String handlerType, Uri feedSource) {
        this();
        feedUri = feedSource;
        resolveType(handlerType);
    }

    /**
     * Converts the URL through its external form so it is stored as an android Uri like the other
     * feed sources.
     */
    public NavigationHandler(String handlerType, URL feedSource) {
        this();
        feedUri = Uri.parse(feedSource.toExternalForm());
        resolveType(handlerType);
    }

    /**
     * Fields are copied by reference, except extras, which gets its own map so setExtra on the
     * copy leaves the original's extras unchanged.
     */
    public NavigationHandler copy() {
        NavigationHandler copy = new NavigationHandler();
        copy.activity = this.activity;
        copy.context = this.context;
        copy.type = this.type;
        copy.feedUri = this.feedUri;
        copy.priorityFeedUri = this.priorityFeedUri;
        copy.shortUrl = this.shortUrl;
        copy.subtabHandler = this.subtabHandler;
        copy.modifier = this.modifier;
        copy.handler = this.handler;
        copy.originalHandler = this.originalHandler;
        copy.altTitle = this.altTitle;
        copy.extras = new HashMap<String, String>(this.extras);

        return copy;
    }

    /**
     * Returns every field to the state of the no-argument constructor, but clears and keeps the
     * same extras map instead of replacing it.
     */
    public void reuse() {
        activity = null;
        context = null;
        type = HandlerType.Undefined;
        feedUri = null;
        priorityFeedUri = null;
        shortUrl = null;
        subtabHandler = false;
        modifier = null;
        handler = null;
        originalHandler = null;
        altTitle = null;
        extras.clear();
    }

    /**
     * Every key and value goes in through toString as a String extra; a key matching a fixed extra
     * such as "title" replaces it, because this runs after those are set.
     */
    private void putExtrasInIntent(Intent intent) {
        Iterator it = extras.entrySet().iterator();

        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry) it.next();
            intent.putExtra(pairs.getKey().toString(), pairs.getValue().toString());
        }
    }

    public Intent getIntent(Context ctx) throws HandlerException {
        return getIntent(ctx, null);
    }

    /**
     * Checks run in order: an undefined type, then a missing feed, then a type that supports
     * rejects. Each throws HandlerException before any Intent is made.
     */
    public Intent getIntent(Context ctx, String title) throws HandlerException {
        if (type == HandlerType.Undefined)
            throw new HandlerException("Handler type is undefined");

        else if (feedUri == null)
            throw new HandlerException("Handler has no data uri to give Intent");

        else if (!supports(type))
            throw new HandlerException("Handler is not supported");


        Intent intent;

        // Only the data is set here; none of the handler, title or custom extras go into this
        // Intent.
        if (type == HandlerType.ExternalBrowser) {
            /*
            note: this does not use the class field "activity" because external browser
            is not my activity.
             */
            // The user wants to navigate to an external url, so Intent is used.
            intent = new Intent(Intent.ACTION_VIEW);
            Uri data = getFeedUri();
            data = normalizeUri(data);
            intent.setData(data);
        } else if (type == HandlerType.PlayVideo) {
            Uri mediaUri = getFeedUri();

            if (NetUtil.isOfflineUrl(mediaUri.toString())) {
                resolveActivity();
                intent = new Intent(ctx, activity);

                // Map the offline file path to an Android resource URI.
                mediaUri = NetUtil.getAndroidResourceUriFromOfflineFilePath(mediaUri.toString());
                mediaUri = normalizeUri(mediaUri);

                intent.setData(mediaUri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                mediaUri = normalizeUri(mediaUri);
                intent.setDataAndType(mediaUri, "video/*");
            }
        } else {
            // Unlike the video branch, a null activity here is reported as a HandlerException
            // instead of reaching the Intent constructor.
            resolveActivity();
            if (activity == null)
                throw new HandlerException("Handler's activity is not resolved");

            intent = new Intent(ctx, activity);
            // NO_HISTORY keeps the PDF screen off the back stack once the user leaves it.
            if (activity == PDFActivity.class) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }

            // The handler extra carries the enum name of the resolved type, while handlerName
            // carries the raw string it came from.
            intent.putExtra("handler", type.name());
            intent.putExtra("handlerName", originalHandler);
            intent.putExtra("modifier", modifier);
            intent.putExtra("subtab", subtabHandler);
            intent.putExtra("title", title);
            intent.putExtra("altTitle", altTitle);

            // Audio screens are asked to start playback straight away.
            if (type == HandlerType.PlayAudio) {
                intent.putExtra("autoPlay", true);
            }

            putExtrasInIntent(intent);

            // Ensure the Intent data is well-formed, including resolving it
            // to local URIs if needed.
            Uri data = getFeedUri();
            data = normalizeUri(data);
            intent.setData(data);
        }

        return intent;
    }

    /**
     * Types with no case, such as ExternalBrowser, Email, Call, NoHandler and Undefined, leave
     * activity untouched. The returned flag reflects the field after the switch, not whether this
     * type matched.
     */
    public final boolean resolveActivity() {
        switch (type) {
            case SubTabs:
                activity = StructureFileSubtabsActivity.class;
                break;
            case PlainTable:
                activity = TableActivity.class;
                break;
            case HeaderPlainTable:
                activity = HeaderPlainTableActivity.class;
                break;
            case GroupedTable:
                activity = GroupedTableActivity.class;
                break;
            case HeaderGroupedTable:
                activity = HeaderGroupedTableActivity.class;
                break;
            case FeaturedGroupedTable:
                activity = FeaturedGroupedTableActivity.class;
                break;
            case CarouselTable:
                activity = CarouselTableActivity.class;
                break;
            case MediaDetail:
                activity = DetailActivity.class;
                break;
            case EventDetail:
                activity = EventActivity.class;
                break;
            case PlayAudio:
                activity = NowPlayingActivity.class;
                break;
            case StreamVideo:
                activity = VideoActivity.class;
                break;
            case PlayVideo:
                activity = VideoActivity.class;
                break;
            case MoreInfo:
                activity = MoreActivity.class;
                break;
            case InternalBrowser:
                activity = BrowserActivity.class;
                break;
            case RSSList:
                activity = RssListActivity.class;
                break;
            case PDF:
                activity = PDFActivity.class;
                break;
            case Bible:
                activity = BibleActivity.class;
                break;
            case BibleBooks:
                activity = BibleBookActivity.class;
                break;
            case BibleTranslations:
                activity = BibleTranslationActivity.class;
                break;
            case AppDetail:
                activity = AppDetailActivity.class;
                break;
            case Locations:
                activity = LocationsActivity.class;
                break;
            case Authentication:
                activity = AuthenticationActivity.class;
                break;
            case sPub:
                activity = sPubActivity.class;
                break;
        }

        return activity != null;
    }

    private Uri normalizeUri(Uri uri) {
        if (uri != null) {
            // Check to see if there is a scheme in front of the URI.  Add the http scheme if it does not exist
            // and no matching offline file is present.
            if (uri.getScheme() == null || "".equals(uri.getScheme())) {
                String existingUrl = NetUtil.getPathToAsset(uri.toString());

                if (!NetUtil.offlineFileExists(existingUrl)) {
                    String newUri = String.format("http://%s", uri.toString());
                    uri = Uri.parse(newUri);
                }
            }
        }

        return uri;
    }

    /**
     * Splits at the first space. "grouped featured" gives ["grouped", "featured"] and "a b c"
     * gives ["a", "b c"]. A space at index 0 or at the very end gives the whole string as one
     * element, and null or "" gives [""].
     */
    private String[] getHandlerModifier(String handler) {
        String[] pair;
        if (handler == null || handler.equals(""))
            pair = new String[]{""};

        else {
            int index = handler.indexOf(" ");

            if (index > 0 && handler.length() > index + 1)
                pair = new String[]{handler.substring(0, index), handler.substring(index + 1)};

            else pair = new String[]{handler};
        }

        return pair;
    }

    /**
     * Uses getFeedUri, so a priority feed wins. Only an exact lowercase "pdf" extension switches
     * the type to PDF; nothing here ever switches a type away from PDF.
     */
    private void checkFeedUri() {
        String extension = getFeedUri() != null ? FileUtil.getFileExtension(getFeedUri().getPath()) : null;

        if (extension != null) {
            if (extension.equals("pdf"))
                type = HandlerType.PDF;
        }
    }

    /**
     * Matching is case-sensitive and runs against the full trimmed string, modifier included, in a
     * fixed order where the first hit wins. For example, "audio video" is PlayAudio, and "grouped
     * header" is HeaderGroupedTable because that combined test comes before plain "grouped". A
     * null argument changes nothing and returns false.
     */
    public final boolean resolveType(String theHandler) {
        Log.d("Lanmetra", "resolveType: " + theHandler);

        boolean isDefined = false;

        if (theHandler != null) {
            theHandler = theHandler.trim();
            handler = theHandler;
            originalHandler = theHandler;

            String[] pair = getHandlerModifier(handler);
            if (pair.length > 1) {
                handler = pair[0];
                modifier = pair[1];
            }

            // These combined tests must be checked before their single-keyword fallbacks below, or
            // "plain header" would stop at PlainTable.
            boolean isHeaderPlainTable = theHandler.contains("plain") && theHandler.contains("header");
            boolean isHeaderGroupedTable = theHandler.contains("grouped") && theHandler.contains("header");
            boolean isFeaturedGroupedTable = theHandler.contains("grouped") && theHandler.contains("featured");
            boolean isBibleBooks = theHandler.contains("bible") && theHandler.contains("books");
            boolean isBibleTranslations = theHandler.contains("bible") && theHandler.contains("translations");

            // "subtabs" is tested first, so any string containing it is SubTabs whatever other
            // keywords it holds.
            if (theHandler.contains("subtabs"))
                type = HandlerType.SubTabs;
            else if (isHeaderPlainTable)
                type = HandlerType.HeaderPlainTable;
            else if (theHandler.contains("plain"))
                type = HandlerType.PlainTable;
            else if (isHeaderGroupedTable)
                type = HandlerType.HeaderGroupedTable;
            else if (isFeaturedGroupedTable)
                type = HandlerType.FeaturedGroupedTable;
            else if (theHandler.contains("grouped"))
                type = HandlerType.GroupedTable;
            else if (theHandler.contains("carousel"))
                type = HandlerType.CarouselTable;
            else if (theHandler.contains("detail"))
                type = HandlerType.MediaDetail;
            else if (theHandler.contains("eventDetail"))
                type = HandlerType.EventDetail;
            else if (theHandler.contains("audio"))
                type = HandlerType.PlayAudio;
            else if (theHandler.contains("video"))
                type = HandlerType.PlayVideo;
            else if (theHandler.contains("rtsp"))
                type = HandlerType.StreamVideo;
            else if (theHandler.contains("more"))
                type = HandlerType.MoreInfo;
            else if (theHandler.contains("internalBrowser"))
                type = HandlerType.InternalBrowser;
            else if (theHandler.contains("externalBrowser"))
                type = HandlerType.ExternalBrowser;
            else if (theHandler.contains("rss"))
                type = HandlerType.RSSList;
            else if (theHandler.contains("atom"))
                type = HandlerType.RSSList;
            else if (theHandler.contains("email"))
                type = HandlerType.Email;
            else if (theHandler.contains("call"))
                type = HandlerType.Call;
            else if (theHandler.contains("pdf"))
                type = HandlerType.PDF;
            else if (isBibleBooks)
                type = HandlerType.BibleBooks;
            else if (isBibleTranslations)
                type = HandlerType.BibleTranslations;
            else if (theHandler.contains("bible"))
                type = HandlerType.Bible;
            else if (theHandler.contains("appDetail"))
                type = HandlerType.AppDetail;
            else if (theHandler.contains("churchDetail"))
                type = HandlerType.AppDetail;
            else if (theHandler.contains("locations"))
                type = HandlerType.Locations;
            else if (theHandler.contains("authenticator"))
                type = HandlerType.Authentication;
            else if (theHandler.contains("sPub")) {
                // "nohandler" yields a defined type that supports rejects, so getIntent throws for
                // it.
                type = HandlerType.sPub;
            } else if (theHandler.contains("nohandler"))
                type = HandlerType.NoHandler;
            else
                type = HandlerType.Undefined;

            // Runs after keyword matching, so a feed ending in ".pdf" overrides the keyword type.
            // Because isDefined is computed afterwards, an unrecognised handler string with such a
            // feed still returns true.
            checkFeedUri();
            isDefined = type != HandlerType.Undefined;
        }

        return isDefined;
    }

    /**
     * Only InternalBrowser is switched; getIntent then builds an ACTION_VIEW Intent with no
     * activity class.
     */
    public void forceExternal() {
        if (type == HandlerType.InternalBrowser)
            type = HandlerType.ExternalBrowser;
    }

    @Override
    public String toString() {
        // Returns null if resolveType never received a non-null string.
        return originalHandler;
    }

    /**
     * When ParseUtil.hasValue does not accept the string, the current feed and type are kept as
     * they are.
     */
    public void setFeedUri(String data) {
        if (ParseUtil.hasValue(data)) {
            setFeedUri(Uri.parse(data.trim()));
        }
    }

    public void setFeedUri(URL data) {
        feedUri = Uri.parse(data.toExternalForm());
        checkFeedUri();
    }

    public void setFeedUri(Uri data) {
        feedUri = data;
        checkFeedUri();
    }

    /**
     * Both parts are trimmed, and a pair where either part is empty after trimming is dropped. A
     * null name or value throws NullPointerException at trim.
     */
    public void setExtra(String name, String value) {
        String fName = name.trim();
        String fValue = value.trim();

        if (!"".equals(fName) && !"".equals(fValue)) {
            extras.put(fName, fValue);
        }
    }

    /**
     * Setting a priority feed re-runs the PDF extension check against it.
     */
    public void setPriorityFeedUri(String data) {
        if (ParseUtil.hasValue(data)) {
            setPriorityFeedUri(Uri.parse(data.trim()));
        }
    }

    public void setPriorityFeedUri(Uri data) {
        priorityFeedUri = data;
        checkFeedUri();
    }

    /**
     * A malformed URL is only logged, and shortUrl keeps its previous value.
     */
    public void setShortUrl(String data) {
        try {
            if (ParseUtil.hasValue(data)) {
                shortUrl = new URL(data);
            }
        } catch (MalformedURLException exc) {
            Log.e("NavigationHandler", exc.toString());
        }
    }

    public void setShortUrl(URL data) {
        shortUrl = data;
    }

    public URL getShortUrl() {
        return shortUrl;
    }

    public HandlerType getType() {
        return type;
    }

    public Uri getFeedUri() {
        return priorityFeedUri != null ? priorityFeedUri : feedUri;
    }

    /**
     * Gives "" instead of null when neither feed is set.
     */
    public String getFeedSource() {
        return getFeedUri() != null ? getFeedUri().toString() : "";
    }

    public boolean isSubtabItem() {
        return subtabHandler;
    }

    public void setSubtabHandler(boolean value) {
        subtabHandler = value;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public boolean isDefined() {
        return type != HandlerType.Undefined;
    }

    /**
     * CarouselTable and SubTabs are not counted as table types here.
     */
    public boolean isTableType() {
        return type == HandlerType.PlainTable || type == HandlerType.HeaderPlainTable
                || type == HandlerType.GroupedTable || type == HandlerType.HeaderGroupedTable
                || type == HandlerType.FeaturedGroupedTable;
    }

    /**
     * Every type with a case returns true. Any type without one, such as Email, Call, NoHandler or
     * Undefined, falls to default and returns false.
     */
    public static boolean supports(HandlerType type) {
        boolean supports = true;

        switch (type) {
            case SubTabs:
                break;
            case PlainTable:
                break;
            case HeaderPlainTable:
                break;
            case GroupedTable:
                break;
            case HeaderGroupedTable:
                break;
            case FeaturedGroupedTable:
                break;
            case CarouselTable:
                break;
            case MediaDetail:
                break;
            case EventDetail:
                break;
            case PlayAudio:
                break;
            case StreamVideo:
                break;
            case PlayVideo:
                break;
            case MoreInfo:
                break;
            case InternalBrowser:
                break;
            case RSSList:
                break;
            case PDF:
                break;
            case Bible:
                break;
            case BibleBooks:
                break;
            case BibleTranslations:
                break;
            case AppDetail:
                break;
            case Locations:
                break;
            case Authentication:
                break;
            case sPub:
                break;
            case ExternalBrowser:
                break;
            default:
                supports = false;
        }

        return supports;
    }

    public static void loadHandler(String logTag, NavigationHandler handler, Context context) {
        loadHandler(logTag, handler, null, context);
    }

    /**
     * The altTitle is written into the caller's handler even when it is null, which clears any
     * earlier value. Only HandlerException is caught; a null handler is routed into that same
     * toast-and-log path.
     */
    public static void loadHandler(String logTag, NavigationHandler handler,
                                   String altTitle, Context context) {
        try {
            if (handler == null) {
                throw new HandlerException("Handler is null");
            }

            handler.setAltTitle(altTitle);
            Intent intent = handler.getIntent(context);
            context.startActivity(intent);
        } catch (HandlerException exc) {
            // The failure is shown to the user as a generic content-unavailable toast, and the
            // exception text goes to the log under the caller's tag.
            AppUtil.showToast(context, context.getString(R.string.error_content_is_unavailable));
            Log.e(logTag, exc.toString());
        }
    }
}
