/*
 * Fetches one page of a program's episodes through RestClient and drops entries lacking an id, a
 * title or audio. It then converts each remaining episode's id before the base loader writes it to
 * the database. The query it sends is built from the program's episodes URL plus fixed audio, page
 * and ordering parameters.
 */
package org.dalneto.android.net.loaders;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.net.WnycService;
import org.dalneto.android.utils.MediaContentIdUtils;

/**
 * Loads episode content from the WNYC API for a given program.
 */
public class WnycEpisodesLoader extends AbstractEpisodeLoader<Episode> {

    private final int page;

    public WnycEpisodesLoader(Context context, Program program, int page) {
        super(context, program);
        this.page = page;
    }

    @Override
    protected List<Episode> loadNetResources() {
            // Returns null when page is past the last page count seen by RestClient. In that case
            // the base loader skips the database update and delivers null.
            return RestClient.getProgramEpisodes(getQueryMap());
    }

    /**
     * Parameters from the program's episodes URL go in first, so the audio, page and ordering
     * values put afterwards override any keys of the same name from that URL.
     */
    public Map<String, String> getQueryMap() {
        String episodesUrl = program.getEpisodesUrl();
        Map<String, String> queryMap = new HashMap<>();

        addProgramQueryParams(episodesUrl, queryMap);
        queryMap.put(WnycService.EPISODE_QUERY_AUDIO_ONLY, WnycService.EPISODE_QUERY_AUDIO_ONLY_VALUE);
        queryMap.put(WnycService.REQUEST_PAGE, Integer.toString(page));
        queryMap.put(WnycService.PROGRAM_ORDERING_QUERY_PARAM, WnycService.PROGRAM_ORDERING_BY);
        return queryMap;
    }

    public void addProgramQueryParams(String episodesUrl, Map<String, String> queryMap) {
        // indexOf returns -1 when there is no question mark, so queryStart becomes 0 and nothing
        // is added. Example: the query slug=abc&tag=x=y&flag yields slug=abc and tag=x=y, because
        // split with limit 2 keeps later equals signs, and flag maps to an empty string. Values
        // are not URL-decoded.
        int queryStart = episodesUrl.indexOf("?") + 1;
        if (queryStart == 0) {
            return;
        }
        String queryParamsString = episodesUrl.substring(queryStart);
        String[] separated = queryParamsString.split("&");
        for (int i = 0; i < separated.length; i++) {
            String[] param = separated[i].split("=", 2);
            queryMap.put(param[0], param.length > 1 ? param[1] : "");
        }
    }

    @Override
    protected boolean isSupported(Episode episode) {
        return super.isSupported(episode) &&
                !TextUtils.isEmpty(episode.getId()) &&
                !TextUtils.isEmpty(episode.getEpisodeAttributes().getTitle()) &&
                episode.getEpisodeAttributes().getAudio() != null;
    }

    @Override
    protected Episode prepareResource(Episode episode) {
        episode = super.prepareResource(episode);
        return prepareEpisode(episode);
    }

    public static Episode prepareEpisode(Episode episode) {
        return MediaContentIdUtils.convertWnycIdToGuid(episode);
    }

    public int getPage() {
        return page;
    }

}
