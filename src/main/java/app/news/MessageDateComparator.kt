package app.news

/**
 * time is read by position: a four-digit year at 0..3, a two-digit month at 5..6 and a two-digit day
 * at 8..9. Short strings or non-digits throw. Larger values sort first.
 */
object MessageDateComparator : Comparator<MessageItemData> {
    override fun compare(o1: MessageItemData, o2: MessageItemData): Int {
        var a: Int
        var b: Int
        a = o1.time.substring(0, 4).toInt()
        b = o2.time.substring(0, 4).toInt()
        if (a == b) {
            a = o1.time.substring(5, 7).toInt()
            b = o2.time.substring(5, 7).toInt()
            if (a == b) {
                a = o1.time.substring(8, 10).toInt()
                b = o2.time.substring(8, 10).toInt()
                if (a == b) {
                    return 0
                } else if (a > b) {
                    return -1
                }
            } else {
                if (a == b)
                    return 0
                else if (a > b) {
                    return -1
                }
            }
        } else {
            if (a == b) {
                return 0
            } else if (a > b) {
                return -1
            }
        }
        // This is reached only when a < b, which places o1 after o2.
        return 1
    }
}
