/*
 * Handler kinds selected by name: HandlerCommon.getHandlerType maps the intent's "handler" extra
 * to a constant with valueOf, so extras must match these names exactly, including case as in sPub.
 */
package com.lanmetra.thechurchapp;

public enum HandlerType 
{
	Undefined,		
	Structure,
    SubTabs,
    PlainTable,
    HeaderPlainTable,
    GroupedTable,
    HeaderGroupedTable,
    FeaturedGroupedTable,
    CarouselTable,
    MediaDetail,
    EventDetail,
    PlayAudio,
    PlayVideo,
    StreamVideo,
    MoreInfo,
    InternalBrowser,
    ExternalBrowser,
    RSSList,
    Email,
    Call,
    PDF,
    Bible,
    BibleBooks,
    BibleTranslations,
    AppDetail,
    Locations,
    Authentication,
    sPub,
    NoHandler
}
