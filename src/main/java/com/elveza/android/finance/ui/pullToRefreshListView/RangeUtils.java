/*
 * Singleton that tracks a sliding window, from startCount to endCount, over at most MAX_COUNT
 * items. Each getDown or getUp moves the window by pageSize and returns it as a Point, with the
 * start in x and the end in y. delete lowers the total by one and pulls the window back inside it.
 * reSet drops the instance, so the next getInstance call builds a fresh window.
 */
package com.elveza.android.finance.ui.pullToRefreshListView;

import android.graphics.Point;

public class RangeUtils
{
    /**
     * Shared instance, created under lock in getInstance.
     */
    static RangeUtils ru;

    static Object lock = new Object();

    int pageSize = 20;

    int MAX_COUNT = 80;

    int startCount;

    int endCount;

    private RangeUtils()
    {
        pageSize = 20;
        // The window starts one page below zero. Example: with pageSize 20 it is -20 to 20, the
        // first getDown moves it to 0 to 40, and getCurrent reports the negative start as 0.
        startCount = 0 - pageSize;
        endCount = 0 + pageSize;
    }

    private RangeUtils(int pageSize, int maxCount)
    {
        this.pageSize = pageSize;
        this.MAX_COUNT = maxCount;
        startCount = 0 - pageSize;
        endCount = (0 + pageSize) > MAX_COUNT ? MAX_COUNT : pageSize;
    }

    /**
     * The arguments are used only when no instance exists yet; later calls return the existing
     * window unchanged.
     */
    public static RangeUtils getInstance(int pageSize, int maxCount)
    {
        synchronized (lock)
        {
            if (ru == null)
                ru = new RangeUtils(pageSize, maxCount);
        }
        return ru;
    }

    public static RangeUtils getInstance()
    {
        synchronized (lock)
        {
            if (ru == null)
                ru = new RangeUtils();
        }
        return ru;
    }

    public static void reSet()
    {
        ru = null;
    }

    public boolean isBottom()
    {
        return endCount == MAX_COUNT;
    }

    public boolean isTop()
    {
        return startCount <= 0;
    }

    public Point getDown()
    {
        // Example with pageSize 20 and MAX_COUNT 80: from 20 to 60, 80 is not out of range, so the
        // window becomes 40 to 80. From there 100 is out of range, so the end is pinned at 80 and
        // the start becomes 80 minus 40, which is 40.
        if (isOutOfRange(endCount + pageSize))
        {
            endCount = MAX_COUNT;
            startCount = (endCount - (pageSize * 2)) > 0 ? (endCount - pageSize * 2) : 0;
        } else
        {
            startCount += pageSize;
            endCount += pageSize;
        }

        return new Point(startCount, endCount);
    }

    public Point getUp()
    {
        Point pb;
        // At start 0 the window is already at the top and is returned unchanged.
        if (startCount == 0)
        {
            pb = new Point(startCount, endCount);
        } else
        {
            if (isOutOfRange(startCount - pageSize))
            {
                startCount = 0;
                endCount = (pageSize * 2) > MAX_COUNT ? MAX_COUNT : (pageSize * 2);
            } else
            {
                // The start moves back one page and the end becomes at most two pages past it,
                // capped at MAX_COUNT. Example: 40 to 80 with pageSize 20 becomes 20 to 60.
                startCount -= pageSize;

                endCount = ((startCount + pageSize * 2) > MAX_COUNT) ? MAX_COUNT : (startCount + pageSize * 2);
            }

            pb = new Point(startCount, endCount);
        }
        return pb;
    }

    public Point getCurrent()
    {
        return new Point(startCount > 0 ? startCount : 0, endCount > MAX_COUNT ? MAX_COUNT : endCount);
    }

    public boolean isOutOfRange(int position)
    {

        if (position > MAX_COUNT || position < 0)
        {
            return true;
        }

        return false;

    }

    public int measurePos(int position)
    {
        // Turns a row position within the window into an absolute index, counting a negative start
        // as 0. Example: start 40 and position 5 give 45.
        int pos = startCount < 0 ? 0 : startCount;
        return pos + position;
    }

    public Point delete()
    {
        // Each deletion shrinks the total by one. If the end then lies past the total it is
        // clamped, and a window that becomes empty moves up a page; a window that is clamped but
        // still not empty returns null. Otherwise the current window is returned.
        MAX_COUNT--;
        Point point = null;
        if (endCount > MAX_COUNT)
        {
            endCount = MAX_COUNT;
            if (endCount == startCount)
            {
                point = getUp();
            }
        } else
        {
            point = getCurrent();
        }
        return point;
    }

}
