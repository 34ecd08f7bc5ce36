/*
 * Holds the shared keys and values for desk shortcuts and widgets: the two bundle keys that
 * DeskIntentFactory writes, shortcut ids, action strings paired with source titles, request codes
 * and the shelf size. An action string and its title travel together as the uri and from extras of
 * one intent. The bookid templates are filled with String.format; for example, a book id of 123
 * gives ndaction:lastread(bookid=123).
 */
package com.tormelin.desk

class DeskConstants {
    /**
     * Members are compile-time constants in a companion, so Kotlin code reads them as
     * DeskConstants.NAME and their values are inlined where they are used.
     */
    companion object {
        /**
         * Keys under which DeskIntentFactory.buildBundle stores the action string and the source
         * title.
         */
        const val URI_KEY: String = "changdu_uri"
        const val FROM_KEY: String = "from"
        /**
         * Shortcut ids passed to ShortcutHelper.createShortcut; there is one id per shortcut, so
         * each must stay distinct from the others.
         */
        const val SHORTCUT_SEARCH_ID: String = "shortcut_search"
        const val SHORTCUT_SIGNIN_ID: String = "shortcut_signin"
        const val SHORTCUT_LAST_READ_ID: String = "shortcut_last_read"
        //============================================================================
        // URI 动作常量
        //============================================================================
        /**
        动作：打开搜索页面
        格式：ndaction:tosearch()
         */
        const val ACTION_TO_SEARCH: String = "ndaction:tosearch()"
        /**
        来源：快捷方式 - 搜索
         */
        const val TITLE_SEARCH: String = "shortcut-搜索"
        /**
        动作：打开福利中心页面
        格式：ndaction:towelfarecenter()
         */
        const val ACTION_TO_SIGNIN: String = "ndaction:towelfarecenter()"
        /**
        来源：快捷方式 - 签到
         */
        const val TITLE_SIGNIN: String = "shortcut-签到"
        /**
        动作：打开最近阅读
        格式：ndaction:lastread()
         */
        const val ACTION_LAST_READ: String = "ndaction:lastread()"
        /**
        来源：快捷方式 - 最近阅读
         */
        const val TITLE_LAST_READ: String = "shortcut-最近阅读"

        //============================================================================
        // URI 动作常量
        //============================================================================
        /**
        动作：打开书城页面
        格式：ndaction:tobookstore()
         */
        const val ACTION_TO_BOOKSTORE: String = "ndaction:tobookstore()"

        //============================================================================
        // 来源统计常量
        //============================================================================
        /** 来源：组件 - 书城 */
        const val WIDGET_TITLE_BOOKSTORE: String = "widget-书城"

        /** 来源：组件 - 签到 */
        const val WIDGET_TITLE_SIGNIN: String = "widget-签到"

        /** 来源：组件 - 跳书 */
        const val WIDGET_TITLE_JUMP: String = "widget-跳书"

        //============================================================================
        // URI 动作常量（带参数，使用模板 + format）
        //============================================================================
        /**
         * 动作：打开书籍的最近阅读
         * 使用：String.format(ACTION_LAST_READ_BOOK, bookId)
         */
        const val ACTION_LAST_READ_BOOK: String = "ndaction:lastread(bookid=%s)"

        /**
         * 动作：在线阅读书籍
         * 使用：String.format(ACTION_READ_ONLINE, bookId)
         */
        const val ACTION_READ_ONLINE: String = "ndaction:readonline(bookid=%s)"

        //============================================================================
        // 请求码常量
        //============================================================================
        /** 请求码 */
        const val REQUEST_CODE_BASE: Int = 100001

        /** 签到请求码 */
        const val REQUEST_CODE_SIGNIN: Int = 100002

        //============================================================================
        // Widget 请求码常量
        //============================================================================
        /** Widget 请求码 */
        const val REQUEST_CODE_WIDGET: Int = 100101

        /**
         * Count passed to ShelfDataFactory.getShelfItems when the bookshelf widget fills its book
         * area; changing it alters how many books the widget requests.
         */
        const val MAX_BOOK_ITEMS: Int = 4
        const val DESK_WIDGET_LABEL: String = "桌面组件"
    }
}
