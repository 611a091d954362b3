package com.selrono.core.data.simulation

import com.selrono.control.utility.JSONLoader
import com.selrono.core.connection.SavantMessages.MusicRequest
import com.selrono.core.connection.SavantMessages.MusicResponse
import java.io.InputStream

class VirtualLMQ3Simulator(private val lmq3InputStream: InputStream) {

    //Lazily load the data. If the simulator is never used, the data will not be loaded in memory.
    private val lmqData: Map<String, Any> by lazy { generateLMQ3Data() }

    /**
     * Generate Simulated LMQ3 Data
     *
     * @return Map with keys corresponding to the lmq3 requests (query|browsequery|arguments),
     * and a MusicResponse object as the value.
     */
    private fun generateLMQ3Data(): Map<String, Any> {
        val data = mutableMapOf<String, Any>()
        // The stream is read only when lmqData is first accessed, not at construction.
        val rootData = JSONLoader.InputStreamToMap(lmq3InputStream)

        rootData.entries.forEach {
            // Each top-level key is itself a JSON request, for example
            // {"query":"artist","browseQuery":"albumIndex"}, which is stored under
            // "artist.albumIndex".
            val requestKey = it.key as String

            //Acquire the request data.
            val requestData = JSONLoader.JSONObjecToMap(JSONLoader.StringToJSONObject(requestKey))

            // Only the first element of the value list becomes the response; a value that is not a
            // list throws ClassCastException.
            val musicResponse = MusicResponse((it.value as List<*>)[0] as MutableMap<Any, Any>)

            if (requestData != null) {

                //Acquire the query data.
                val query = requestData["query"]

                //Acquire the browsequery data if possible.
                val browseQuery = requestData["browseQuery"]

                //Acquire the arguments data if possible.
                val arguments = requestData["arguments"] as? MutableMap<String, Any>

                //Construct the key.
                val key = when {

                    //Case: Node.
                    browseQuery != null -> "$query.$browseQuery"
                    //Root + Action, or Root when no action is given.
                    requestData.containsKey("arguments") -> {
                        //Acquire the action data if possible.
                        val action = arguments?.get("action") as String?
                        if (!action.isNullOrEmpty()) "$query.$action" else query as String
                    }
                    //Root.
                    else -> query as String
                }

                // When two request keys reduce to the same key, the later entry overwrites the
                // earlier.
                data += key to musicResponse
            } else {

                //If the key cannot be parsed. Add it as is..
                data += requestKey to musicResponse
            }
        }
        return data
    }

    /**
     * Get the correct MusicResponse depending on the request.
     *
     * @param musicRequest MusicRequest object.
     *
     * @return MusicResponse object. Depending on the request.
     */
    fun getResponse(musicRequest: MusicRequest): MusicResponse {
        // The checks run in the same order as key construction in generateLMQ3Data: node first,
        // then action, then query alone. A request with arguments but no action gets the bare
        // query key on both sides.
        return when {
            musicRequest.node != null -> getResponseForNode(musicRequest)
            musicRequest.arguments?.containsKey("action") == true -> getResponseForAction(musicRequest)
            else -> getResponseForRoot(musicRequest)
        }
    }

    /**
     * Get the response for a "Node".
     * Note: A "Node" is a request with a query and browseQuery.
     * i.e. "artist.albumIndex" query: "artist" browseQuery "albumIndex".
     *
     * @param musicRequest MusicRequest object.
     *
     * @return MusicResponse object. Returning the response if found,
     * else returns the "noResultsDemo" response.
     */
    private fun getResponseForNode(musicRequest: MusicRequest): MusicResponse {

        //Generate Key.
        val key = "${musicRequest.query}.${musicRequest.node["browseQuery"]}"

            // An unknown key falls back to "noResultsDemo". If that entry is also missing, the
            // cast of null throws.
            return (lmqData[key] ?: lmqData["noResultsDemo"]) as MusicResponse
    }

    /**
     * Get the response for a "Root" action.
     * Note: A "Root" action is a request with only a query.
     * i.e. "history" query: "history" /w an arguments action "list".
     *
     * @param musicRequest MusicRequest object.
     *
     * @return MusicResponse object. Returning the response if found,
     * else returns the "noResultsDemo" response.
     */
    private fun getResponseForAction(musicRequest: MusicRequest): MusicResponse {

        //Generate Key.
        val key = "${musicRequest.query}.${musicRequest.arguments["action"]}"

        // For example, query "history" with action "list" gives key "history.list".
        return (lmqData[key] ?: lmqData["noResultsDemo"]) as MusicResponse
    }

    /**
     * Get response for root query.
     * i.e. "shuffle", "next", "power".
     *
     * @param musicRequest MusicRequest object.
     *
     * @return MusicResponse object. Returning the response if found,
     * else returns the "noResultsDemo" response.
     */
    private fun getResponseForRoot(musicRequest: MusicRequest): MusicResponse {

        //Generate Key.
        val key = musicRequest.query

            // For example, query "shuffle" gives key "shuffle".
            return (lmqData[key] ?: lmqData["noResultsDemo"]) as MusicResponse
    }
}
