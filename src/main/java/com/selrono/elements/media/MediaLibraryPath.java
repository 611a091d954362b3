package com.selrono.elements.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.media.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents the path of the users current position in a
 * library. This manages the path's nodes (directory and
 * album items) and the list of results for each node. The
 * {@link MediaLibraryPath#nextNode} property is used to track
 * the next library node before the results come back from the
 * server.
 */
public class MediaLibraryPath implements Parcelable {
    public MediaItem nextNode;
    /**
     * Each node appears at most once in nodes, and results is keyed by node. MediaItem's equals
     * and hashCode therefore decide both membership and lookup.
     */
    public final LinkedList<MediaItem> nodes = new LinkedList<MediaItem>();
    public final Map<MediaItem, MediaLibraryResults> results = new HashMap<MediaItem, MediaLibraryResults>();

    public MediaLibraryPath(MediaItem nextNode) {
        this.nextNode = nextNode;
    }

    /**
     * nextNode stays null here because pushNode() clears it.
     */
    public MediaLibraryPath(MediaItem node, ArrayList<MediaItem> items) {
        pushNode(node, items);
    }

    /**
     * Pushes the specified node to the library path and maps the
     * results to the particular node's results.
     *
     * @param node The library node this path is going to.
     * @param items The items for this node.
     */
    public void pushNode(MediaItem node, ArrayList<MediaItem> items) {
        // Clear this out so we don't get false positives
        // when determining the current node.
        nextNode = null;

        // A node already on the path is not moved to the end. Only its results are replaced, so
        // getLastResults() may belong to a different node.
        if (!nodes.contains(node)) {
            nodes.add(node);
        }

        // Null items become an empty list, so a pushed node never maps to null items.
        if (items == null) {
            items = new ArrayList<MediaItem>();
        }

        if (results.get(node) == null) {
            results.put(node, new MediaLibraryResults(node, items));
        } else {
            results.get(node).setItems(items);
        }
    }

    /**
     * Pops the last node off the library path. This also removes
     * the node's results.
     */
    public void popNode() {
        // Clear this out so we don't get false positives
        // when determining the current node.
        nextNode = null;
        // On an empty path pollLast() returns null and the path stays empty.
        MediaItem popped = nodes.pollLast();
        results.remove(popped);
    }

    /**
     * Determines if the path is empty.
     *
     * @return True for empty, false for not empty.
     */
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * Retrieves the number of nodes in the path.
     *
     * @return The number of nodes in the path.
     */
    public int getCount() {
        return nodes.size();
    }

    /**
     * Gets the next node on the path if available,
     * if not then return the node on the end. This
     * is usually when the next node is used when
     * new results come in.
     *
     * @return MediaItem The specified node.
     */
    public MediaItem getLastNode() {
        // While nextNode is set (results pending), it wins over the last pushed node. pushNode()
        // and popNode() clear it.
        return (nextNode != null) ? nextNode : nodes.peekLast();
    }

    /**
     * Retrieves the last result for the library.
     *
     * @return The last result for this library path.
     */
    public List<MediaItem> getLastResults() {
        // Unlike getLastNode(), this ignores nextNode. It returns null on an empty path or for a
        // node with no results.
        return getItemsForNode(nodes.peekLast());
    }

    /**
     * Gets the results for the specified node.
     *
     * @param index The specified node.
     * @return MediaLibraryResults
     */
    public MediaLibraryResults getResultsForNode(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= nodes.size() || index < 0) {
            return null;
        } else {
            return results.get(nodes.get(index));
        }
    }

    /**
     * Gets the results for the specified node.
     *
     * @param node The specified node.
     * @return MediaLibraryResults
     */
    public MediaLibraryResults getResultsForNode(MediaItem node) {
        return results.get(node);
    }

    /**
     * Gets the items for the specified node.
     *
     * @param node The specified node.
     * @return List
     */
    public List<MediaItem> getItemsForNode(MediaItem node) {
        MediaLibraryResults results = getResultsForNode(node);
        return results == null ? null : results.getItems();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("nextNode", nextNode)
                .append("nodes", nodes)
                .toString();
    }

    /**
     * The read order must match writeToParcel(): nextNode, the node list, a pair count, then key
     * and value for each pair.
     */
    protected MediaLibraryPath(Parcel in) {
        nextNode = in.readParcelable(MediaItem.class.getClassLoader());
        in.readTypedList(nodes, MediaItem.CREATOR);

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            MediaItem node = in.readParcelable(MediaItem.class.getClassLoader());
            MediaLibraryResults result = in.readParcelable(MediaLibraryResults.class.getClassLoader());
            results.put(node, result);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(nextNode, 0);
        dest.writeTypedList(nodes);

        // The map is written as a count followed by key/value pairs. For example, two entries give
        // 2, key1, value1, key2, value2.
        dest.writeInt(results.size());
        for (Map.Entry<MediaItem, MediaLibraryResults> result : results.entrySet()) {
            dest.writeParcelable(result.getKey(), 0);
            dest.writeParcelable(result.getValue(), 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaLibraryPath> CREATOR = new Creator<MediaLibraryPath>() {
        @Override
        public MediaLibraryPath createFromParcel(Parcel in) {
            return new MediaLibraryPath(in);
        }

        @Override
        public MediaLibraryPath[] newArray(int size) {
            return new MediaLibraryPath[size];
        }
    };
}
