package com.eldano.jhaven.dao.util;

import java.util.List;

import org.ifmc.qms.hibernate.dao.PagingModel;

import com.eldano.jhaven.dao.dt.TopicLT;

public class SearchUtil {

    /**
     * The page of an already sorted list: from the page's start, at most its length of rows. The
     * page is a view of the list, so a row removed from the page (a delete) leaves the list too.
     *
     * @throws IndexOutOfBoundsException when the page starts past the end
     */
    public static List<TopicLT> subRange(PagingModel page, List<TopicLT> rows) {
        if (page.getStart() > rows.size()) {
            throw new IndexOutOfBoundsException("page start " + page.getStart() + " past " + rows.size() + " rows");
        }
        int end = Math.min(rows.size(), page.getStart() + page.getMaxLength());
        return rows.subList(page.getStart(), end);
    }
}
