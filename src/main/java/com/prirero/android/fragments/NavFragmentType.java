package com.prirero.android.fragments;

/**
 * Kind of nav screen a nav document opens, named by the document's "type".
 */
public enum NavFragmentType {
    ListNav,
    SearchNav,
    BlocksNav,
    DocumentNav,
    ConversationNav,
    CommentNav,
    SessionsNav,
    LoadingNav
}
