/*
 * An empty interface that declares no members for implementers to provide.
 */
package com.mellavel.toothbrush_O1.services

interface BaseService
