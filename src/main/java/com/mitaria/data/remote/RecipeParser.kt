package com.mitaria.data.remote

import com.mitaria.domain.model.CookingStep
import com.mitaria.domain.model.IngredientItem
import com.mitaria.domain.model.RecipeDetail
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.nodes.Document

class RecipeParser {

    /**
     * Hauptparser im JSON-LD Format. Sucht auf der Seite nach Skripten vom Typ "ld+json"
     * und fällt sonst auf das DOM-Parsing zurück.
     */
    fun parse(doc: Document, html: String, url: String): RecipeDetail? {
        // A single try covers every script, so one malformed JSON-LD block skips any later ones
        // and goes straight to the DOM fallback.
        try {
            // 1. Versuch einer strukturierten JSON-LD Extraktion
            val scripts = doc.select("script[type=application/ld+json]")
            for (script in scripts) {
                val content = script.data().trim()
                if (content.isEmpty()) continue

                // Handling von direktem JSON-Objekt oder JSON-Array
                if (content.startsWith("{")) {
                    // Content starting with neither "{" nor "[" is ignored for this script.
                    val json = JSONObject(content)
                    val recipe = extractRecipeFromJson(json, doc, url)
                    if (recipe != null) return recipe
                } else if (content.startsWith("[")) {
                    val array = JSONArray(content)
                    for (i in 0 until array.length()) {
                        val json = array.optJSONObject(i) ?: continue
                        val recipe = extractRecipeFromJson(json, doc, url)
                        if (recipe != null) return recipe
                    }
                }
            }
        } catch (_: Exception) {
            // Fehler beim JSON-Parsen ignorieren, um zum DOM-Fallback zu wechseln
        }

        // 2. Lokaler Fallback-Parser, wenn JSON-LD fehlt oder fehlerhaft ist
        return parseFromDom(doc, url)
    }

    /**
     * Extrahiert ein Rezept aus einem JSON-Objekt.
     */
    private fun extractRecipeFromJson(json: JSONObject, doc: Document, url: String): RecipeDetail? {
        val type = json.optString("@type", "")
        var recipeObj: JSONObject? = null

        // Direktes Rezept oder Graphen-Struktur (@graph)
        if (type.equals("Recipe", ignoreCase = true)) {
            recipeObj = json
        } else if (json.has("@graph")) {
            val graph = json.optJSONArray("@graph")
            if (graph != null) {
                for (i in 0 until graph.length()) {
                    val obj = graph.optJSONObject(i)
                    // Only the first graph node whose @type equals "Recipe" is used; an @type
                    // given as an array never equals it and is not matched.
                    if (obj != null && obj.optString("@type", "").equals("Recipe", ignoreCase = true)) {
                        recipeObj = obj
                        break
                    }
                }
            }
        }

        if (recipeObj == null) return null

        val title = recipeObj.optString("name", doc.title())
        // A missing recipeYield becomes "4", the same servings value the DOM fallback uses; of a
        // yield given as an array the first entry is taken.
        val yield = recipeObj.optJSONArray("recipeYield")?.optString(0, "4") ?: recipeObj.optString("recipeYield", "4")

        // Zeiten umrechnen (ISO-8601 Format wie "PT30M" parsen)
        val prepTimeIso = recipeObj.optString("prepTime", "")
        val cookTimeIso = recipeObj.optString("cookTime", "")
        val totalTimeIso = recipeObj.optString("totalTime", "")

        val prepMins = parseIsoDurationToMinutes(prepTimeIso, 15)
        val cookMins = parseIsoDurationToMinutes(cookTimeIso, 30)
        // With no times at all this gives 15 + 30 = 45, because the prep and cook defaults feed
        // the total.
        val totalMins = parseIsoDurationToMinutes(totalTimeIso, prepMins + cookMins)

        // Rezeptbild extrahieren
        var imageUrl: String? = null
        if (recipeObj.has("image")) {
            val img = recipeObj.get("image")
            if (img is String) {
                imageUrl = img
            } else if (img is JSONArray) {
                // Only the first entry of an image array is taken; blank results become null.
                imageUrl = img.optString(0, "")
                if (imageUrl.isNullOrBlank()) imageUrl = null
            } else if (img is JSONObject) {
                imageUrl = img.optString("url", "")
                if (imageUrl.isNullOrBlank()) imageUrl = null
            }
        }

        // Zutaten extrahieren
        val ingredients = mutableListOf<IngredientItem>()
        val ingArr = recipeObj.optJSONArray("recipeIngredient")
        if (ingArr != null) {
            for (i in 0 until ingArr.length()) {
                val text = ingArr.optString(i, "").trim()
                if (text.isNotEmpty()) {
                    // Ids are random on every parse, so parsing the same page twice gives
                    // different ingredient ids.
                    ingredients.add(IngredientItem(id = UUID.randomUUID().toString(), rawText = text, isChecked = false))
                }
            }
        }

        // Zubereitungsschritte extrahieren
        val steps = mutableListOf<CookingStep>()
        if (recipeObj.has("recipeInstructions")) {
            val inst = recipeObj.get("recipeInstructions")
            if (inst is JSONArray) {
                // Abschnitte (HowToSection) bringen ihre Schritte in itemListElement mit.
                val items = (0 until inst.length()).flatMap { i ->
                    (inst.get(i) as? JSONObject)?.optJSONArray("itemListElement")?.let { section -> (0 until section.length()).map { section.get(it) } }
                        ?: listOf(inst.get(i))
                }
                for (item in items) {
                    val text = if (item is String) {
                        item
                    } else if (item is JSONObject) {
                        item.optString("text", item.optString("name", ""))
                    } else {
                        ""
                    }.trim()

                    if (text.isNotEmpty()) {
                        val timerMatch = extractMinutesFromText(text)
                        // Numbering follows the list size, so skipped empty items leave no gaps:
                        // items "a", "", "b" become steps 1 and 2.
                        steps.add(CookingStep(stepNumber = steps.size + 1, instruction = text, timerDurationMinutes = timerMatch))
                    }
                }
            } else if (inst is String) {
                // Wenn ein String mit Zeilenumbrüchen übergeben wird
                val splitSteps = inst.split("\n\n", "\n").filter { it.isNotBlank() }
                for (s in splitSteps) {
                    val timerMatch = extractMinutesFromText(s)
                    steps.add(CookingStep(stepNumber = steps.size + 1, instruction = s.trim(), timerDurationMinutes = timerMatch))
                }
            }
        }

        return RecipeDetail(
            title = title,
            yieldServings = yield,
            prepTimeMinutes = prepMins,
            cookTimeMinutes = cookMins,
            totalTimeMinutes = totalMins,
            ingredients = ingredients,
            steps = steps,
            sourceUrl = url,
            heroImageUrl = imageUrl
        )
    }

    /**
     * Fallback-Parsing nur über DOM-Elemente (Classes wie .ingredients, .instructions etc.),
     * falls kein sauberes JSON-LD gefunden wird.
     */
    private fun parseFromDom(doc: Document, url: String): RecipeDetail? {
        val ingredients = mutableListOf<IngredientItem>()
        val steps = mutableListOf<CookingStep>()

        // 1. Zutaten-Extraktion (Generische Selektoren)
        val ingElements = doc.select(".ingredients li, .recipe-ingredients li, table.ingredients tr, ul.zutaten li")
        for (el in ingElements) {
            val text = el.text().trim()
            if (text.isNotEmpty()) {
                ingredients.add(IngredientItem(id = UUID.randomUUID().toString(), rawText = text, isChecked = false))
            }
        }

        // 2. Zubereitungs-Extraktion (Generische Selektoren)
        val stepElements = doc.select(".instructions li, .recipe-instructions li, .zubereitung li, .directions li, .steps li")
        var stepNumber = 1
        for (el in stepElements) {
            val text = el.text().trim()
            if (text.isNotEmpty()) {
                val timerMatch = extractMinutesFromText(text)
                steps.add(CookingStep(stepNumber = stepNumber, instruction = text, timerDurationMinutes = timerMatch))
                stepNumber++
            }
        }

        // Wenn gar kein Rezept gefunden wurde
        if (ingredients.isEmpty() && steps.isEmpty()) {
            return null
        }

        // The title is cut at the first " - " and then at the first " | ", so "Pasta - Site |
        // Blog" becomes "Pasta".
        val title = doc.title().substringBefore(" - ").substringBefore(" | ")
        // Takes the content of the first og:image tag, or null if it is missing or blank.
        val imageUrl = doc.select("meta[property=og:image]").attr("content").takeIf { it.isNotBlank() }

        return RecipeDetail(
            title = title,
            yieldServings = "4",
            prepTimeMinutes = 15,
            cookTimeMinutes = 30,
            totalTimeMinutes = 45,
            ingredients = ingredients,
            steps = steps,
            sourceUrl = url,
            heroImageUrl = imageUrl
        )
    }

    /**
     * Konvertiert einen ISO-8601 Duration String (z.B. PT15M oder PT1H20M) in Minuten.
     */
    private fun parseIsoDurationToMinutes(iso: String, defaultMinutes: Int): Int {
        // Anything not starting with "P" falls back to the default.
        if (iso.isBlank() || !iso.startsWith("P")) return defaultMinutes
        var minutes = 0
        try {
            val hRegex = Regex("(\\d+)H")
            val mRegex = Regex("(\\d+)M")
            
            // Hours and minutes are added, so "PT1H20M" gives 60 + 20 = 80; seconds are ignored.
            hRegex.find(iso)?.groupValues?.get(1)?.toIntOrNull()?.let { minutes += it * 60 }
            mRegex.find(iso)?.groupValues?.get(1)?.toIntOrNull()?.let { minutes += it }
        } catch (_: Exception) {
            return defaultMinutes
        }
        // A result of zero, as from "PT0M" or "PT90S", also returns the default.
        return if (minutes > 0) minutes else defaultMinutes
    }

    /**
     * Sucht im Zubereitungstext nach Zeitangaben wie "10 Min", "15 Minuten" etc. für Timer.
     */
    private fun extractMinutesFromText(text: String): Int? {
        // Returns the first number directly followed by a whole unit word, so "5-10 Minuten" gives
        // 10 and "2 minced" none; null if nothing matches.
        val regex = Regex("""(\d+)\s*(?:Minuten|Minute|Min|Minutes|Mins)\b""", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.toIntOrNull()
    }
}
