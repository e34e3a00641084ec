<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in data for the news server (see README). -->
<rss version="2.0">
  <channel>
    <title>ICC Cricket News</title>
    <link>http://icc-cricket.yahoo.net/</link>
    <description>Latest news from international cricket</description>
    <item>
      <title>Australia keep top spot in Test rankings</title>
      <description>Australia stay first in the Test table after the series win.</description>
      <link>http://icc-cricket.yahoo.net/news/test-rankings-update</link>
    </item>
    <item>
      <title>India lead the ODI table</title>
      <description>India hold first place in the ODI rankings for another month.</description>
      <link>http://icc-cricket.yahoo.net/news/odi-rankings-update</link>
    </item>
    <item>
      <title>West Indies name new captain</title>
      <description>The selectors have named a new captain for the tour.</description>
      <link>http://icc-cricket.yahoo.net/news/west-indies-captain</link>
    </item>
  </channel>
</rss>
