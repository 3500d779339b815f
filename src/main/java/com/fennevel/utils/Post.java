package com.fennevel.utils;

/**
 * Element type of Impressum.PostList; nothing of it is read yet.
 */
public class Post {

}
