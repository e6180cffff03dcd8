/*
 * Returns every stored database record by delegating directly to the service's databases
 * repository.
 */
package com.example.compose.jetsurvey.services

import com.example.compose.jetsurvey.storage.models.databases.DatabaseDb

// Data access methods
fun NotionService.getAllItems(): Array<DatabaseDb> {
    return databasesRepository.getAllItems()
}
