/*
 * Finds lowest-weight routes with a Dijkstra-style search over a map from vertex id to its
 * outgoing ICVertex links. The first constructor call loads that map from FMDB under a class-level
 * lock into a static field, and later instances reuse it. calculate fills _nodes with one Node per
 * reached vertex, and getMinCost and getPath only read that result. calculate must therefore run
 * first, and each call replaces the previous result.
 */
package com.lorrinor.ezetc.fmdb;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.SocketHandler;

public class ShortPathHandler {
    public static final int STYLE_COST_FIRST = 0;
    public static final int STYLE_HW1_FIRST = 1;
    public static final int STYLE_HW3_FIRST = 2;

    private static ConcurrentHashMap<Integer, ArrayList<ICVertex>> _martix;
    private SparseArray<Node> _nodes;

    public Context _context;
    public ShortPathHandler(Context context) {
        this._context = context;
        synchronized (SocketHandler.class) {
            if (_martix == null) {
                FMDB db = new FMDB(_context);
                this._martix = new ConcurrentHashMap<Integer, ArrayList<ICVertex>>(db.getMartix());
            }
        }
    }
    /**
     * Compares strings lexicographically with inclusive bounds, so a shorter tag such as "1030003"
     * also passes because it sorts between them.
     */
    public static boolean IsDiscountTag(String tag) {
        return ("103000260".compareTo(tag) <= 0 && "103000780".compareTo(tag) >= 0);
    }

    /**
     * The inherited w fields hold totals along the chosen path from the start, weight ranks the
     * nodes, and prevNode is null only on the start.
     */
    public class Node extends ICVertex {
        public Node prevNode = null;
        public double weight = 0;
    }

    public void calculate(Interchange start, int style) {
        HashSet<Integer> visited = new HashSet<Integer>();
        ArrayList<ICVertex> links;
        Node node = null;

        // Cost-first style leaves sgm at 0, so every link adds its w0 unless its segment is 0.
        int sgm = 0;
        switch (style) {
            case STYLE_HW1_FIRST:
                sgm = 10100;
                break;

            case STYLE_HW3_FIRST:
                sgm = 10300;
                break;
        }

        _nodes = new SparseArray<Node>();

        // The start is marked visited with zero totals, so the loop never selects it again.
        visited.add(start.id);
        node = new Node();
        node.id  = start.id;
        node.tag = start.tag;
        node.name = start.name;
        node.segment = start.segment;
        node.w0 = 0;
        node.w1 = 0;
        node.w2 = 0;
        node.wo = 0;
        node.weight = 0;
        _nodes.append(start.id, node);
        //搜尋出發站的可達站
        links = _martix.get(start.id);
        // Direct neighbours take the link's values as their totals, because the start's totals are
        // zero.
        for (ICVertex link : links) {
            Node firstNode = new Node();
            firstNode.id  = link.id;
            firstNode.tag = link.tag;
            firstNode.name = link.name;
            firstNode.segment = link.segment;
            firstNode.w0 = link.w0;
            firstNode.w1 = link.w1;
            firstNode.w2 = link.w2;
            firstNode.wo = link.wo;
            //若路段為優先國道，則路線第一站權重為0
            if (link.segment == sgm)
                firstNode.weight = 0;
            else
                firstNode.weight = link.w0;
            firstNode.prevNode = node;
            _nodes.append(link.id, firstNode);
        }
        //搜尋構成最短路徑的所有節點
        for (int i = 0; i < _martix.size(); i++) {
            node = null;
            // On ties the first node in SparseArray key order is kept, because the comparison is
            // strict.
            for (int j = 0; j < _nodes.size(); j++) {
                int k = _nodes.keyAt(j);
                if (visited.contains(k))
                    continue;

                Node n = _nodes.get(k);
                if (node == null) {
                    node = n;
                }
                else if (node.weight > n.weight){
                    node = n;
                }
            }
            if (node == null)
                break;

            //搜尋所有可達站
            visited.add(node.id);
            links = _martix.get(node.id);
            for (ICVertex link : links) {
                // Links on the preferred segment add nothing to weight, which steers the search
                // toward that highway, while all four totals still accumulate. With
                // STYLE_HW1_FIRST, weight 30 plus a link with w0 12 gives 42 on segment 10300 but
                // stays 30 on segment 10100.
                double w = node.weight;
                if (link.segment != sgm)
                    w += link.w0;
                Node n  = _nodes.get(link.id);
                if (n == null) {
                    n = new Node();
                    n.id  = link.id;
                    n.tag = link.tag;
                    n.name = link.name;
                    n.segment = link.segment;
                    n.w0 = node.w0 + link.w0;
                    n.w1 = node.w1 + link.w1;
                    n.w2 = node.w2 + link.w2;
                    n.wo = node.wo + link.wo;
                    n.weight = w;
                    n.prevNode = node;
                    _nodes.append(link.id, n);
                }
                else if (n.weight > w) {
                    n.w0 = node.w0 + link.w0;
                    n.w1 = node.w1 + link.w1;
                    n.w2 = node.w2 + link.w2;
                    n.wo = node.wo + link.wo;
                    n.weight = w;
                    n.prevNode = node;
                }
            }
        }
    }

    /**
     * Returns null before any calculate call, or when id was not reached.
     */
    public ICVertex getMinCost(int id) {
        if (_nodes == null)
            return null;

        return _nodes.get(id);
    }

    /**
     * Needs a prior calculate that reached id. Each hop's values are its totals minus the
     * predecessor's, so totals of 30 at B and 42 at C give C's entry 12. The start keeps its own
     * totals, and the reversed list runs from the start to id.
     */
    public ArrayList<ICVertex> getPath(int id) {
        ArrayList<ICVertex> data = new ArrayList<ICVertex>();
        Node node = _nodes.get(id);

        ICVertex tmp;
        while (node.prevNode != null) {
            tmp = new ICVertex();
            tmp.id = node.id;
            tmp.tag = node.tag;
            tmp.name = node.name;
            tmp.segment = node.segment;
            tmp.w0 = node.w0 - node.prevNode.w0;
            tmp.w1 = node.w1 - node.prevNode.w1;
            tmp.w2 = node.w2 - node.prevNode.w2;
            tmp.wo = node.wo - node.prevNode.wo;
            data.add(tmp);
            node = node.prevNode;
        }

        tmp = new ICVertex();
        tmp.id = node.id;
        tmp.tag = node.tag;
        tmp.name = node.name;
        tmp.segment = node.segment;
        tmp.w0 = node.w0;
        tmp.w1 = node.w1;
        tmp.w2 = node.w2;
        tmp.wo = node.wo;
        data.add(tmp);
        Collections.reverse(data);

        for (ICVertex d : data) {
            d.toString();
        }

        return data;
    }
}
