/*
 * Returns a hub snapshot by delegating directly to loadSnap.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

private suspend fun loadHubSnap(): HubSnap = loadSnap()
